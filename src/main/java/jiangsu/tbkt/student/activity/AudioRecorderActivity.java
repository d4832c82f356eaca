/*
 * Lets the user write a short text of up to 50 characters, record a voice clip, or both, and post
 * them as a message. AudioRecordButton callbacks update a once-per-second timer label and switch
 * between the recording panel and the recorded panel, which offers replay, discard and upload. An
 * upload first runs splitAudio, which cuts the clip into numbered 512 KiB slice files and deletes
 * the source. diGui then posts the slices one at a time, each request sent from the previous
 * response, until the server returns a "url". sliceIndex and uploadIndex are shared between these
 * steps. sendMessage posts the text and, while the uploaded-clip row is visible, the returned
 * audio address.
 */
package jiangsu.tbkt.student.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import jiangsu.tbkt.student.R;
import jiangsu.tbkt.student.api.RequestServer;
import jiangsu.tbkt.student.application.PreferencesManager;
import jiangsu.tbkt.student.utils.Constant;
import jiangsu.tbkt.student.utils.LoadingUtil;
import jiangsu.tbkt.student.utils.MyToastUtils;
import jiangsu.tbkt.student.view.AudioRecordButton;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class AudioRecorderActivity extends BaseActivity {


    private AudioRecordButton mEmTvBtn;
    private TextView tv_luzhi;
    private TextView tv_time;
    private ImageView iv_load;
    /**
     * Path of the latest finished recording. The empty string means nothing is recorded, and the
     * play and upload handlers check for it before touching the file.
     */
    private String audioPath = "";
    private ImageView iv_back;
    private EditText et_content;
    private RelativeLayout ll_recordered;
    private RelativeLayout ll_recordering;
    private ImageView audio_back;
    private ImageView audio_play;
    private ImageView audio_upload;
    private RelativeLayout rl_audio;
    private ImageView iv_check;
    private GifImageView iv_gif;
    /**
     * Created in onCreate and cancelled in onDestroy. onRecord schedules its counting task on this
     * timer.
     */
    private Timer timer;
    /**
     * Non-null only while a counting task is scheduled. onRecord checks it so that a second start
     * does not schedule a second task, and onNormal cancels it and clears it.
     */
    private TimerTask timerTask;
    MediaPlayer musicPlayer;
    private Button bt_confirm;
    /**
     * Both extras are read once in onCreate. message_id is sent with the post, and url is handed
     * to MainActivity2.loadFromMe after a successful post.
     */
    private String message_id;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen is shown, so the screen does not turn off
        // during a recording.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_audiorecorder);
        message_id = getIntent().getStringExtra("message_id");
        url = getIntent().getStringExtra("url");
        // The timer must exist before initListener runs, because the onRecord callback schedules
        // on it.
        timer = new Timer();
        initView();
        initListener();
    }

    private void initView() {
        mEmTvBtn = (AudioRecordButton) findViewById(R.id.em_tv_btn);
        tv_luzhi = (TextView) findViewById(R.id.tv_luzhi);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_load = (ImageView) findViewById(R.id.iv_load);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        et_content = (EditText) findViewById(R.id.et_content);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Holds the text after the change; afterTextChanged measures this value.
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The confirm button state is recomputed on every edit, because text alone is
                // enough to allow a post.
                switchButton();
                editStart = et_content.getSelectionStart();
                editEnd = et_content.getSelectionEnd();
                str_text = et_content.getText().toString();
                String str = String.valueOf(temp).trim();
                // The limit is checked on the trimmed text, so leading and trailing spaces do not
                // count. For example, 50 letters followed by a space still pass.
                if (str.length() > 50) {
                    // A single Toast is reused so that repeated overflow does not queue up a stack
                    // of messages.
                    if (toast == null) {
                        toast = Toast.makeText(AudioRecorderActivity.this, "字数不能超过50字", Toast.LENGTH_SHORT);
                    } else {
                        toast.setText("字数不能超过50字");
                        toast.setDuration(Toast.LENGTH_SHORT);
                    }
                    toast.show();
                    // Removes the character before the cursor, plus any selected span. When the
                    // 51st character is typed at the end, editStart and editEnd are both 51, so
                    // delete(50, 51) removes that character.
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    // setText runs this watcher again on the shortened text.
                    et_content.setText(s);
                    et_content.setSelection(tempSelection);
                }
            }
        });
        ll_recordered = (RelativeLayout) findViewById(R.id.ll_recordered);
        ll_recordering = (RelativeLayout) findViewById(R.id.ll_recordering);
        audio_back = (ImageView) findViewById(R.id.audio_back);
        audio_play = (ImageView) findViewById(R.id.audio_play);
        audio_upload = (ImageView) findViewById(R.id.audio_upload);
        rl_audio = (RelativeLayout) findViewById(R.id.rl_audio);
        iv_check = (ImageView) findViewById(R.id.iv_check);
        iv_gif = (GifImageView) findViewById(R.id.iv_gif);
        iv_gif.setBackgroundResource(R.drawable.recoding);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
    }

    /**
     * Builds the JSON body first, then validates. The "url" array always holds exactly one
     * element: audioOnline when the uploaded-clip row is visible, otherwise an empty string. Type
     * 2 is sent as a fixed value.
     */
    private void sendMessage() {
        JSONObject params = new JSONObject();
        JSONArray urls = new JSONArray();
        if (rl_audio.getVisibility() == View.VISIBLE) {
            urls.put(audioOnline);
        } else {
            urls.put("");
        }
        try {
            params.put("message_id", message_id);
            params.put("type", 2);
            params.put("content", et_content.getText().toString().trim());
            params.put("url", urls);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same condition that disables the confirm button. The check returns before any request
        // when there is neither text nor an attached clip.
        if (TextUtils.isEmpty(et_content.getText().toString().trim()) && rl_audio.getVisibility() != View.VISIBLE) {
            MyToastUtils.toastText(this, "请完善信息再提交");
            return;
        }
        Log.e("syw", "params.toString():" + params.toString());
        // On success the activity shows a toast, calls MainActivity2.loadFromMe with the intent
        // url and closes. On failure it only shows a toast, so the user can retry with the same
        // content.
        RequestServer.getResultBean(this, Constant.huodongInterf, params.toString(), new RequestServer.Callback() {
            @Override
            public void onSuccess(Object object) {
                MyToastUtils.toastText(AudioRecorderActivity.this, "发布成功");
                MainActivity2.loadFromMe(url);
                AudioRecorderActivity.this.finish();
            }

            @Override
            public void onFail(Object object) {
                MyToastUtils.toastText(AudioRecorderActivity.this, "发布失败");
            }
        }, true, true, true);
    }

    private void initListener() {

        iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detaches the uploaded clip by hiding its row. Every check tests for "not
                // VISIBLE", so INVISIBLE counts as detached and sendMessage stops including
                // audioOnline.
                rl_audio.setVisibility(View.INVISIBLE);
                switchButton();
            }
        });

        mEmTvBtn.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onFinished(float seconds, String filePath) {
                Log.e("syw", "filePath:" + filePath);
                // Stores the finished file path for the play, discard and upload handlers, and
                // swaps the recording panel for the recorded panel.
                time = 0;
                audioPath = filePath;
                ll_recordering.setVisibility(View.GONE);
                ll_recordered.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNormal() {
                tv_time.setVisibility(View.GONE);
                // A return to the idle state resets the hint and the seconds counter and cancels
                // the counting task. The null check lets this run safely when no task was
                // scheduled.
                tv_luzhi.setText("按住录制");
                time = 0;
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
            }

            @Override
            public void onRecord() {
                tv_luzhi.setText("松开完成");
                tv_time.setVisibility(View.VISIBLE);
                time = 0;
                // The task runs at once and then every 1000 ms. The label shows 0″, 1″, 2″ and so
                // on. The counter is read and incremented inside runOnUiThread, so only the main
                // thread touches it.
                if (timerTask == null) {
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_time.setText(time + "″");
                                    Log.e("syw", "time:" + time);
                                    time++;
                                }
                            });
                        }
                    };
                    timer.schedule(timerTask, 0, 1000);
                }


            }

            @Override
            public void onCancel() {
                // Shows only the hint. The counting task keeps running until another state
                // callback arrives.
                tv_luzhi.setText("上划取消");
            }

            @Override
            public void onShort() {
                tv_time.setVisibility(View.GONE);
                tv_luzhi.setText("按住录制");
                // A recording that is too short resets the label and counter, then explains the
                // reason in a popup.
                time = 0;
                showShortPopwindow();
            }
        });

        audio_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discarding deletes the recorded file and releases any playback, then returns to
                // the recording panel so the user can record again.
                if (!"".equals(audioPath)) {
                    File file = new File(audioPath);
                    file.delete();
                }
                if (musicPlayer != null) {
                    musicPlayer.stop();
                    musicPlayer.release();
                    musicPlayer = null;
                }
                ll_recordered.setVisibility(View.GONE);
                ll_recordering.setVisibility(View.VISIBLE);
                time = 0;
                if (musicPlayer != null) {
                    musicPlayer.stop();
                    musicPlayer.release();
                    musicPlayer = null;
                }
            }
        });
        audio_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("syw", "audio_play");
                if (!audioPath.equals("")) {
                    playAudio(audioPath);
                }
            }
        });

        audio_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped before splitting, because splitAudio deletes the source file
                // once the last slice is written.
                if (musicPlayer != null) {
                    musicPlayer.stop();
                    musicPlayer.release();
                    musicPlayer = null;
                }
                if (!audioPath.equals("")) {
                    // The loading dialog stays up until showUploadedAudio or the failure path
                    // dismisses it.
                    LoadingUtil.showDialog(AudioRecorderActivity.this);
                    // splitAudio runs to completion on this thread before uploadAudio starts, so
                    // diGui sees the final value of sliceIndex.
                    splitAudio(audioPath);
                    uploadAudio();
                }
            }
        });
    }


    /**
     * 点击录音不足说弹框
     */
    public void showShortPopwindow() {
        // Shows a full-screen, transparent, focusable popup and dims the activity window to 0.5.
        // The dismiss listener restores full opacity, whether the popup closes through the confirm
        // button or otherwise.
        View convertview = View.inflate(this, R.layout.pop_short, null);
        TextView tv_confirm = (TextView) convertview.findViewById(R.id.tv_confirm);
        final PopupWindow checkOutWindow = new PopupWindow(convertview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        checkOutWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        checkOutWindow.showAtLocation(tv_confirm, Gravity.CENTER, 0, 0);
        checkOutWindow.setAnimationStyle(R.style.popwindow_anim_style2);
        checkOutWindow.update();
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOutWindow.dismiss();
            }
        });
        backgroundAlpha(0.5f);
        checkOutWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, which is how the popup dims what lies
        // behind it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 播放声音
     *
     * @param audioUrl
     */
    private void playAudio(String audioUrl) {
        // The player is reused if it exists, and both listeners are attached again on every call.
        // Completion releases the player and sets the field to null, so the next play builds a new
        // one.
        if (musicPlayer == null) {
            musicPlayer = new MediaPlayer();
        }
        musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (musicPlayer != null) {
                    musicPlayer.stop();
                    musicPlayer.release();
                    musicPlayer = null;
                }
            }
        });
        try {
            musicPlayer.reset();
            musicPlayer.setDataSource(audioUrl);
            // prepare() is synchronous, so onPrepared fires and starts playback right after it. An
            // IOException is only logged, and nothing plays.
            musicPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The next slice number, starting at 1. After splitAudio returns, sliceIndex - 1 is the slice
     * count, and diGui reads it as the total. Upload success and failure both reset it to 1.
     */
    private int sliceIndex = 1;

    // 这个是切割方法
    public void splitAudio(String path) {
        // 1024 << 9 = 524288 bytes per slice.
        int size = 1024 << 9;// 表示512K
        byte[] temp = new byte[size];
        try {
            // Each recursive call reopens the file and reads one slice at the offset set by
            // sliceIndex. For example, a 1,200,000-byte file gives slices 1 and 2 of 524288 bytes
            // each and slice 3 of 151424 bytes. The fourth call reads -1 and deletes the source,
            // which leaves sliceIndex at 4 and a total of 3.
            RandomAccessFile raf = new RandomAccessFile(path, "rw");
            int len;
            if (sliceIndex == 1) {                                    // 当sliceIndex==1的时候定位到0开始位置
                raf.seek(0);
            } else {
                // The slice offset is (sliceIndex - 1) * size. For slice 3 that is 1048576.
                raf.seek((sliceIndex - 1) * size);   // 负责指定位置
            }
            len = raf.read(temp);     // 读取一个切片，-1表示已读完
            if (len == -1) {
                Log.e("syw", "切片结束");
                // 删除产生的临时文件
                raf.close();
                File file = new File(path);
                file.delete();

                return;
            }
            // Slices are written to fixed names such as /sdcard/2.mp3, replacing any earlier file
            // with that name.
            File file1 = new File("/sdcard/" + sliceIndex + ".mp3");
            Log.e("syw", "创建:" + sliceIndex + ".mp3");
            FileOutputStream fos = new FileOutputStream(file1);                 // 创建存储切片文件
            fos.write(temp, 0, len);                                      // 写入切片到该文件file1
            raf.close();
            fos.close();
            // The counter must advance before the recursive call, because that call computes its
            // seek offset from it. The recursion depth is the slice count plus one.
            sliceIndex++;
            splitAudio(path); //递归执行
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The 1-based index of the slice being uploaded. Slices go out one at a time, strictly in
     * order 1..sliceIndex-1.
     */
    private int uploadIndex = 1;
    private String audioOnline = "";
    OkHttpClient mOkHttpClient;

    /**
     * Each upload builds a new client with 1000-second connect, read and write timeouts. It then
     * starts the chain at the current uploadIndex.
     */
    private void uploadAudio() {
        // 分块上传
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(1000, TimeUnit.SECONDS)
                .readTimeout(1000, TimeUnit.SECONDS)
                .writeTimeout(1000, TimeUnit.SECONDS)
                .build();
        diGui();
    }

    //递归分片上传
    private void diGui() {
        // If splitting produced no slices, sliceIndex is still 1 and no request is made.
        if (uploadIndex <= sliceIndex - 1) {
            final File file1 = new File("/sdcard/" + uploadIndex + ".mp3");
            Log.e("syw", "上传文件" + uploadIndex);
            MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (file1 != null) {
                RequestBody body = RequestBody.create(MediaType.parse("audio/mp3"), file1);
                String filename = file1.getName();
                // Each slice is posted as a form with type 1, the slice file's lastModified time,
                // the slice count as total, the 1-based index, the file name such as "2.mp3", and
                // the slice bytes under "data".
                requestBody.addFormDataPart("type", "1");
                requestBody.addFormDataPart("lastModified", String.valueOf(file1.lastModified()));
                requestBody.addFormDataPart("total", String.valueOf(sliceIndex - 1));
                requestBody.addFormDataPart("index", String.valueOf(uploadIndex));
                requestBody.addFormDataPart("fileName", filename);
                requestBody.addFormDataPart("data", filename, body);
            }
            PreferencesManager sp = PreferencesManager.getInstance();
            // The base address comes from preferences under "block_upload_url", with a built-in
            // default, and "/block_upload/" is appended.
            String url = sp.getString("block_upload_url", "http://upload.m.example");
            url += "/block_upload/";
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody.build())
                    .tag(this)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            // Runs asynchronously. Both callbacks run on an OkHttp thread, so all view and counter
            // updates are posted with runOnUiThread.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AudioRecorderActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("syw", "上传失败");
                            // On failure, slice files numbered below sliceIndex are removed and
                            // both counters return to 1. The recording is already gone, so the
                            // screen goes back to recording, and the next upload starts from the
                            // first slice.
                            for (int a = 0 ; a < sliceIndex ; a++) {
                                File file = new File("/sdcard/" + a + ".mp3");
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            sliceIndex = 1;
                            uploadIndex = 1;
                            LoadingUtil.dismissDialog();
                            ll_recordered.setVisibility(View.GONE);
                            ll_recordering.setVisibility(View.VISIBLE);
                            MyToastUtils.toastText(AudioRecorderActivity.this, "上传失败");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // uploadIndex advances as soon as any response arrives, before the body is
                    // parsed. The next diGui call therefore sends the following slice.
                    uploadIndex++;
                    String result = response.body().string();
                    Log.e("syw", "result" + result);
                    final JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        AudioRecorderActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("syw", "上传：" + TextUtils.isEmpty(jsonObject.optString("url")));
                                // An empty "url" means the server expects more slices. The sent
                                // slice file is deleted and diGui is called again, and it sends
                                // nothing once uploadIndex passes the total. A non-empty "url" is
                                // the address of the whole clip: it is stored for sendMessage and
                                // both counters are reset.
                                if (TextUtils.isEmpty(jsonObject.optString("url"))) {
                                    file1.delete();
                                    Log.e("syw", "文件上传完成，删除");
                                    diGui();
                                } else {
                                    audioOnline = jsonObject.optString("url");
                                    Log.e("syw", "audioOnline:" + audioOnline);
                                    sliceIndex = 1;
                                    uploadIndex = 1;
                                    showUploadedAudio();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not valid JSON goes through the same cleanup as a network
                        // failure.
                        onFailure(call, new IOException(e));
                    }

                }
            });
        }
    }

    private void showUploadedAudio() {
        // Hides both recording panels and shows the uploaded-clip row. switchButton then sees the
        // row as visible and enables posting.
        LoadingUtil.dismissDialog();
        rl_audio.setVisibility(View.VISIBLE);
        ll_recordered.setVisibility(View.GONE);
        ll_recordering.setVisibility(View.GONE);
        switchButton();
    }


    public void switchButton() {
        // Posting is allowed when the trimmed text is non-empty or the uploaded-clip row is
        // visible. The two colours mark the disabled and enabled states.
        if (TextUtils.isEmpty(et_content.getText().toString().trim()) && rl_audio.getVisibility() != View.VISIBLE) {
            bt_confirm.setEnabled(false);
            bt_confirm.setTextColor(Color.parseColor("#afc4f7"));
        } else {
            bt_confirm.setEnabled(true);
            bt_confirm.setTextColor(Color.parseColor("#66cc22"));
        }
    }

    @Override
    protected void onPause() {
        if (musicPlayer != null) {
            // Only pauses; the player is released in onDestroy or when playback completes.
            musicPlayer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer also stops any counting task still scheduled on it.
        timer.cancel();
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * Kept as a field so that the length-limit message replaces its earlier text instead of
     * stacking new toasts.
     */
    public Toast toast;
    private CharSequence temp;  //变化后的文本
    private String str_text;
    private int editStart;
    private int editEnd;

    /**
     * Seconds shown during recording. It is reset in every recorder callback except onCancel and
     * when a recording is discarded.
     */
    private int time = 0;
}
