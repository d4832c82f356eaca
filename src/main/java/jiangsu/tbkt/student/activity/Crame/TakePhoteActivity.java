/*
 * Opens the camera as soon as it is created. It saves the bitmap the camera returns as a JPEG in a
 * photo folder on external storage. The file's absolute path goes back in the result extra "path".
 * Callers get RESULT_OK with that path only when saving succeeds; otherwise the activity keeps the
 * default canceled result.
 */
package jiangsu.tbkt.student.activity.Crame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照：相机拍好的图片存为 JPEG，路径放在 "path" 里返回
 */
public class TakePhoteActivity extends Activity {

    private static final int TAKE_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // Without an output URI, the camera returns only a small bitmap under the "data"
            // extra, so what is saved is that thumbnail, not a full-size photo.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            File dir = new File(Environment.getExternalStorageDirectory(), "photo");
            dir.mkdirs();
            File file = new File(dir, SystemClock.uptimeMillis() + ".jpg");
            try {
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                Intent intent = new Intent();
                intent.putExtra("path", file.getAbsolutePath());
                setResult(RESULT_OK, intent);
            } catch (IOException e) {
                Log.e("TakePhoteActivity", "保存图片失败", e);
            }
        }
        // Runs on every path, including cancel and save failure, so the caller always gets a
        // result.
        finish();
    }
}
