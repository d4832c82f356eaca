/*
 * Records a video while a button is held, cuts the file into 512 KB pieces on external storage,
 * and uploads the pieces one at a time as multipart form posts. A touch on the button posts a
 * delayed handler message that starts recording, and releasing it ends or cancels the recording;
 * the recorder view's recordSuccess callback stores the file path and shows the upload controls.
 * upload first runs splitVideo to the end on the calling thread, then diGui sends piece
 * uploadIndex, and each response with an empty url sends the next piece from the UI thread. The
 * counters sliceIndex and uploadIndex link splitting to uploading. When a response carries a url,
 * the local path and that url go to VideoSendActivity and this screen finishes.
 */
package jiangsu.tbkt.student.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import jiangsu.tbkt.student.R;
import jiangsu.tbkt.student.application.PreferencesManager;
import jiangsu.tbkt.student.utils.LoadingUtil;
import jiangsu.tbkt.student.utils.MyToastUtils;
import jiangsu.tbkt.student.view.VideoRecorderView;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoRecordActivity extends Activity {

    private static final String TAG = "VideoRecordActivity";
    private ImageView iv_back;
    private VideoRecorderView recoderView;
    private Button videoController;
    private TextView message;
    private TextView tv_luzhi;
    /**
     * Set true by a short press or by moving the finger outside the button, and false when
     * recording starts or the finger moves back inside. ACTION_UP reads it to choose between
     * cancelRecord and endRecord.
     */
    private boolean isCancel = false;
    /**
     * Press and release times in milliseconds. Their difference decides whether a release counts
     * as a cancel.
     */
    public long timeDown;
    public long timeUp;
    private LinearLayout ll_cancel;
    private LinearLayout ll_upload;
    private LinearLayout ll_luzhi;
    private Button bt_upload;
    /**
     * Absolute path of the last recording, set in recordSuccess. upload and reload do nothing
     * while it is null or empty.
     */
    private String videoPath;
    /**
     * message_id and url come from the starting intent and are passed on unchanged to
     * VideoSendActivity.
     */
    private String message_id;
    private String url;
    /**
     * sliceIndex is the number of the next piece splitVideo will write, so after splitting there
     * are sliceIndex - 1 pieces. uploadIndex is the 1-based number of the next piece to upload.
     * Both go back to 1 after the last upload or after a failure.
     */
    private int sliceIndex=1;
    private int uploadIndex=1;
    /**
     * Built again on each uploadVideo call and shared by every piece request of that upload.
     */
    OkHttpClient mOkHttpClient;
    /**
     * Holds the url from the response that ends the upload; it stays empty until then.
     */
    private String videoOnline = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("syw", "onCreate" + System.currentTimeMillis());
        // Keeps the display on while this screen is shown, so recording and uploading are not cut
        // off by the screen timing out.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_record);
        message_id = getIntent().getStringExtra("message_id");
        url = getIntent().getStringExtra("url");
        recoderView = (VideoRecorderView) findViewById(R.id.recoder);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoController = (Button) findViewById(R.id.videoController);
        tv_luzhi = (TextView) findViewById(R.id.tv_luzhi);
        bt_upload = (Button) findViewById(R.id.bt_upload);
        bt_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
                // Disabled so a second tap cannot start another split and upload over the same
                // counters. It is enabled again by recordSuccess or a failed upload.
                bt_upload.setEnabled(false);
            }
        });
        message = (TextView) findViewById(R.id.message);
        ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
        ll_luzhi = (LinearLayout) findViewById(R.id.ll_luzhi);
        ll_upload = (LinearLayout) findViewById(R.id.ll_upload);
        // Sizes the recorder view to the full display width and height in pixels, taken from
        // getDisplayMetrics.
        ViewGroup.LayoutParams params = recoderView.getLayoutParams();
        int[] dev = getDisplayMetrics();
        params.width = dev[0];
        params.height = dev[1];
        recoderView.setLayoutParams(params);
        videoController.setOnTouchListener(new VideoTouchListener());
        recoderView.setRecorderListener(new VideoRecorderView.RecorderListener() {

            @Override
            public void recording(int arg0, int arg1) {
            }

            @SuppressLint("LongLogTag")
            @Override
            public void recordSuccess(File videoFile) {
                if (videoFile != null) {
                    Log.e("VideoRecordActivity.recordSuccess()", "videoFilePath======" + videoFile.getAbsolutePath());
                }
                if (videoFile.getAbsolutePath() != null){
                    // Switches from the recording bar to the cancel and upload bar, hides the back
                    // button, and enables upload for the new file.
                    videoPath = videoFile.getAbsolutePath();
                    ll_cancel.setVisibility(View.VISIBLE);
                    ll_luzhi.setVisibility(View.GONE);
                    ll_upload.setVisibility(View.VISIBLE);
                    iv_back.setVisibility(View.GONE);
                    bt_upload.setEnabled(true);
                }
            }

            @SuppressLint("LongLogTag")
            @Override
            public void recordStop() {
                Log.e("VideoRecordActivity.recordStop()", "=========");
            }

            @SuppressLint("LongLogTag")
            @Override
            public void recordCancel() {
                Log.e("VideoRecordActivity.recordCancel()", "=========");
                releaseAnimations();
            }

            @SuppressLint("LongLogTag")
            @Override
            public void recordStart() {
                Log.e("VideoRecordActivity.recordStart()", "=========");
            }

            @SuppressLint("LongLogTag")
            @Override
            public void videoStop() {
                Log.e("VideoRecordActivity.videoStop()", "=========");
            }

            @SuppressLint("LongLogTag")
            @Override
            public void videoStart() {
                Log.e("VideoRecordActivity.videoStart()", "=========");
            }
        });
    }

    /**
     * Returning false lets the button's own touch handling run as well.
     */
    public class VideoTouchListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // Recording starts only if the finger stays down for 400 ms. For example, on a
                    // 200 ms tap the ACTION_UP handler removes the pending message before it
                    // fires, and since 200 < 300 it calls cancelRecord.
                    handler.sendEmptyMessageDelayed(1, 400);
                    timeDown = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    timeUp = System.currentTimeMillis();
                    // Any release drops a start message still pending, and a press shorter than
                    // 300 ms is treated as a cancel.
                    handler.removeCallbacksAndMessages(null);
                    if(timeUp-timeDown < 300){
                        isCancel  = true;
                    }
                    if (isCancel) {
                        recoderView.cancelRecord();
                    } else {
                        recoderView.endRecord();
                    }
                    message.setVisibility(View.GONE);
                    releaseAnimations();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // getX and getY are relative to the button, so this tests whether the finger
                    // is still inside its bounds.
                    if(event.getX()>0 && event.getX() < videoController.getWidth() && event.getY() > 0 && event.getY()<videoController.getHeight()) {
                        isCancel = false;
                    }else {
                        isCancel  = true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

    }

    /**
     * Handles only message 1: it starts recording, clears isCancel, then plays the press and hold
     * animations in that order.
     */
    public Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    recoderView.startRecord();
                    isCancel = false;
                    pressAnimations();
                    holdAnimations();
                    break;
            }
        }
    };

    /**
     * Deletes the recorded file, returns to the recording layout and releases the recorder view's
     * player. It does nothing if no recording exists.
     */
    public void reload(View view) {
        if (!TextUtils.isEmpty(videoPath)){
            File file = new File(videoPath);
            file.delete();
            ll_luzhi.setVisibility(View.VISIBLE);
            iv_back.setVisibility(View.VISIBLE);
            ll_cancel.setVisibility(View.GONE);
            ll_upload.setVisibility(View.GONE);
            recoderView.destoryMediaPlayer();
        }
    }

    /**
     * The loading dialog shown here is dismissed by jumpSendActivity on success or by the failure
     * handler.
     */
    public void upload(){
        if (!TextUtils.isEmpty(videoPath)){
            LoadingUtil.showDialog(this);
            splitVideo(videoPath);
            uploadVideo();
        }
    }

    /**
     * <p>对视频进行切片
     * params:
     *  @param path  视频存放的路径
     * return: void
     */
    public void splitVideo(String path) {
        byte[] buffer = new byte[524288];// 切片大小512KB
        RandomAccessFile rFile;
        int len = -1; // 每次视频内容有效的字节数
        // Each call handles one piece: it opens the file, reads up to 524288 bytes at the piece's
        // offset, writes them out and calls itself again. The recursion stops when read returns
        // -1, so for n pieces there are n + 1 calls.
        try {
            rFile = new RandomAccessFile(path, "rw");// 以“读写”方式打开
            if (sliceIndex==1) {
                rFile.seek(0);// 从文件开头读取
            } else {
                // Piece n starts at (n - 1) * 524288, e.g. piece 3 at 1048576. The product is an
                // int, so this holds only for offsets below 2^31.
                rFile.seek((sliceIndex - 1) * 524288);// 跳过已切好的sliceIndex-1个切片
            }
            // The last read may be short. For a 1258291-byte file the pieces are 524288, 524288
            // and 209715 bytes, and sliceIndex ends at 4.
            len = rFile.read(buffer);// 读到字节数组中
            if (len == -1) {
                Log.e("syw", "切片结束");
                rFile.close();
            } else {
                // Pieces go to fixed numbered paths under /sdcard, so a later split overwrites
                // earlier pieces that have the same number.
                File file = new File("/sdcard/" + sliceIndex + ".mp4");// 新建文件sliceIndex
                Log.e("syw", "创建:" + sliceIndex + ".mp4");
                FileOutputStream fos = new FileOutputStream(file);// 相关操作流
                fos.write(buffer, 0, len);// 关键的一步：写入数据
                rFile.close();
                fos.close();
                sliceIndex++;
                splitVideo(path);// 循环调用过程
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadVideo() {
        // Connect, read and write timeouts are each 1000 seconds.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(1000, TimeUnit.SECONDS)
                .readTimeout(1000, TimeUnit.SECONDS)
                .writeTimeout(1000, TimeUnit.SECONDS)
                .build();
        diGui();
    }

    /**
     * Sends piece uploadIndex if it is within 1..sliceIndex - 1; otherwise it returns without a
     * request. For example, if splitting wrote no pieces, sliceIndex stays 1 and nothing is sent.
     */
    private void diGui() {
        if (uploadIndex<=sliceIndex-1) {
            final File segmentFile = new File("/sdcard/" + uploadIndex + ".mp4");
            Log.e("syw", "上传文件" + uploadIndex);
            MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (segmentFile != null) {
                // MediaType.parse() 里面是上传的文件类型。
                RequestBody body = RequestBody.create(MediaType.parse("video/MP4"), segmentFile);
                String filename = segmentFile.getName();//文件的原始名称
                // 参数分别为， 请求key ，文件名称 ， RequestBody
                requestBody.addFormDataPart("type", "1");
                requestBody.addFormDataPart("lastModified", String.valueOf(segmentFile.lastModified()));
                // total is the piece count sliceIndex - 1, and index is the 1-based piece number.
                requestBody.addFormDataPart("total", String.valueOf(sliceIndex - 1));
                requestBody.addFormDataPart("index", String.valueOf(uploadIndex));
                requestBody.addFormDataPart("fileName", filename);
                requestBody.addFormDataPart("data", filename, body);
            }
            // The base address is read from the preference block_upload_url, with a default as
            // fallback, and /block_upload/ is appended to it.
            String block_upload_url = PreferencesManager.getInstance().getString("block_upload_url", "http://upload.example");
            String uploadUrl = block_upload_url + "/block_upload/";
            // The request is tagged with this activity.
            Request request = new Request.Builder().url(uploadUrl).post(requestBody.build()).tag(this).build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp calls back off the UI thread, so the cleanup and counter reset are
                    // posted to it. The loop covers every piece from 1 to sliceIndex - 1.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("syw", "上传失败");
                            for (int i = 0; i < sliceIndex; i++) {
                                File file = new File("/sdcard/" + i + ".mp4");
                                if (file.exists())
                                    file.delete();
                            }
                            sliceIndex = 1;
                            uploadIndex = 1;
                            LoadingUtil.dismissDialog();
                            bt_upload.setEnabled(true);
                            MyToastUtils.toastText(VideoRecordActivity.this, "上传失败");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any response, whatever its HTTP status, counts as the piece being sent and
                    // advances uploadIndex.
                    uploadIndex++;
                    // The body is read and parsed on OkHttp's callback thread; only the UI
                    // decisions are posted to the main thread.
                    final String result = response.body().string();
                    Log.e("syw", "result" + result);
                    final JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("syw", "上传：" + TextUtils.isEmpty(jsonObject.optString("url")));
                                // An empty url means another piece follows: this piece is deleted
                                // and diGui sends the next one. For three pieces, responses 1 and
                                // 2 carry no url, and response 3 carries one, which ends the
                                // upload and resets both counters to 1.
                                if (TextUtils.isEmpty(jsonObject.optString("url"))) {
                                    segmentFile.delete();
                                    Log.e("syw", "文件上传完成，删除");
                                    diGui();
                                } else {
                                    videoOnline = jsonObject.optString("url");
                                    segmentFile.delete();
                                    Log.e("syw", "videoOnline:" + videoOnline);
                                    sliceIndex = 1;
                                    uploadIndex = 1;
                                    jumpSendActivity();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A response that is not valid JSON is handled like a network failure: the
                        // pieces are deleted, the counters are reset and upload is enabled again.
                        onFailure(call, new IOException(e));
                    }

                }
            });
        }
    }

    /**
     * Releases the player and passes the local path, the remote url, message_id and url to the
     * send screen. It then dismisses the loading dialog and finishes, so this screen is no longer
     * on the back stack.
     */
    public void jumpSendActivity(){
        recoderView.destoryMediaPlayer();
        Intent intent = new Intent(VideoRecordActivity.this,VideoSendActivity.class);
        intent.putExtra("path",videoPath);
        intent.putExtra("videoOnline",videoOnline);
        intent.putExtra("message_id",message_id);
        intent.putExtra("url",url);
        startActivity(intent);
        LoadingUtil.dismissDialog();
        finish();
    }

    /**
     * Over 200 ms, grows the button to 1.5 times its size around its centre and fades it to
     * transparent. fillAfter keeps that end state.
     */
    public void pressAnimations(){
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimationPressUp = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationPressUp.setDuration(200);
        AlphaAnimation alphaAnimationPressUp = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimationPressUp.setDuration(200);
        animationSet.addAnimation(scaleAnimationPressUp);
        animationSet.addAnimation(alphaAnimationPressUp);
        animationSet.setFillAfter(true);
        message.setText("松手完成");
        videoController.startAnimation(animationSet);
    }

    /**
     * The reverse of the press animation, from 1.5 times back to normal size and from transparent
     * back to opaque. It also resets the hint label.
     */
    public void releaseAnimations(){
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimationPressUp = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationPressUp.setDuration(200);
        AlphaAnimation alphaAnimationPressUp = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimationPressUp.setDuration(200);
        animationSet.addAnimation(scaleAnimationPressUp);
        animationSet.addAnimation(alphaAnimationPressUp);
        animationSet.setFillAfter(true);
        tv_luzhi.setText("长按录制");
        videoController.startAnimation(animationSet);
    }

    /**
     * Runs the same animation as release, but sets the label to the finish hint. The handler
     * starts it right after pressAnimations, so it takes over the button's animation.
     */
    public void holdAnimations(){
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimationPressUp = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationPressUp.setDuration(200);
        AlphaAnimation alphaAnimationPressUp = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimationPressUp.setDuration(200);
        animationSet.addAnimation(scaleAnimationPressUp);
        animationSet.addAnimation(alphaAnimationPressUp);
        animationSet.setFillAfter(true);
        tv_luzhi.setText("松手完成");
        videoController.startAnimation(animationSet);
    }

    @SuppressLint("LongLogTag")
    public int[] getDisplayMetrics() {
        int[] resolution = new int[2];
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        resolution[0] = dm.widthPixels;
        resolution[1] = dm.heightPixels;
        Log.e("VideoRecordActivity.getDisplayMetrics()", "DisplayMetrics.width=" + dm.widthPixels + "***DisplayMetrics.height=dm.heightPixels");
        return resolution;
    }

    @Override
    protected void onDestroy() {
        // Releases the recorder view's media player when the screen is destroyed, if the view was
        // set up.
        super.onDestroy();
        if (recoderView != null) {
            recoderView.destoryMediaPlayer();
        }
    }
}
