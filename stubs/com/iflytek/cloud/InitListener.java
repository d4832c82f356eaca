// Stand-in for the cloud speech-recognition service: told when its engine is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
