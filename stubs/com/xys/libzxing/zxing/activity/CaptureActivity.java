// Stand-in for the camera QR-code scanner (a device): a plain Activity; its answer comes from the scanner.
package com.xys.libzxing.zxing.activity;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
