// Replacement for the KJFrame HTTP callback: both answers arrive on the main thread.
package org.kymjs.kjframe.http;

public abstract class HttpCallBack {

    public void onSuccess(byte[] t) {
    }

    public void onFailure(int errorNo, String strMsg) {
    }
}
