/*
 * Reuses VideoSendActivity's posting screen for a picture reply: it sets type to 1, hides the
 * media preview and opens the system content picker at once. The chosen image is copied to one
 * fixed file on external storage. That file is posted in a single multipart request to the block
 * upload URL stored in preferences. The reply's "url" becomes videoOnline and the preview then
 * shows the local file. A copy, network or parse failure shows an upload-failed toast instead.
 */
package jiangsu.tbkt.student.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jiangsu.tbkt.student.application.PreferencesManager;
import jiangsu.tbkt.student.utils.LoadingUtil;
import jiangsu.tbkt.student.utils.MyToastUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片回复：选一张图片上传，和文字一起发布
 */
public class SelectPictureActivity extends VideoSendActivity {

    private static final int PICK_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = 1;
        rl_video.setVisibility(View.GONE);
        switchButton();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled pick or a missing URI does nothing, and the screen stays open with the
        // preview hidden.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Every pick overwrites this same file, so only the latest picture is kept locally.
            File file = new File(Environment.getExternalStorageDirectory(), "picture_upload.jpg");
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                FileOutputStream out = new FileOutputStream(file);
                // Copies the content stream in 8 KB chunks; read returns -1 at the end of the
                // stream, which ends the loop.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                Log.e("SelectPictureActivity", "复制图片失败", e);
                MyToastUtils.toastText(this, "上传失败");
                // Returning here skips the upload when the copy failed.
                return;
            }
            uploadPicture(file);
        }
    }

    // 整张图片作为一块上传（total 1, index 1）
    private void uploadPicture(final File file) {
        LoadingUtil.showDialog(this);
        // The form sends the whole picture as block 1 of 1, with the file's modification time and
        // name alongside the bytes in the "data" part.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", "1")
                .addFormDataPart("lastModified", String.valueOf(file.lastModified()))
                .addFormDataPart("total", "1")
                .addFormDataPart("index", "1")
                .addFormDataPart("fileName", file.getName())
                .addFormDataPart("data", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        // A stored "block_upload_url" overrides the default host; "/block_upload/" is appended
        // either way.
        String uploadUrl = PreferencesManager.getInstance().getString("block_upload_url", "http://upload.m.example") + "/block_upload/";
        new OkHttpClient().newCall(new Request.Builder().url(uploadUrl).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("SelectPictureActivity", "上传失败", e);
                // An empty URL marks failure, so showResult shows the failure toast.
                showResult("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String online = "";
                try {
                    // optString returns an empty string when "url" is absent, and that also counts
                    // as failure.
                    online = new JSONObject(response.body().string()).optString("url");
                } catch (JSONException e) {
                    Log.e("SelectPictureActivity", "上传返回解析失败", e);
                }
                showResult(online);
            }

            private void showResult(final String online) {
                // OkHttp callbacks run off the main thread, so the dialog and view updates are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingUtil.dismissDialog();
                        if (TextUtils.isEmpty(online)) {
                            MyToastUtils.toastText(SelectPictureActivity.this, "上传失败");
                            return;
                        }
                        videoOnline = online;
                        iv_video.setImageURI(Uri.fromFile(file));
                        rl_video.setVisibility(View.VISIBLE);
                        switchButton();
                    }
                });
            }
        });
    }
}
