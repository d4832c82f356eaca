/*
 * Hosts the student web app in an XWalkView and serves as its native bridge. Pages call
 * Interactive(String) on the object registered as appobject, and the activity branches on
 * substrings of that string. English exercise commands fetch lesson, word or dialog data through
 * ServerRequest. The matching audio files are then downloaded one by one into downTemp with KJHttp
 * before a practice screen opens; a finished task (status "1") is routed through mHandler to a
 * result screen instead. Other commands drive MP3 recording and sliced upload, AIEngine scoring,
 * playback, photo upload, sharing, QR scanning and logout, and results go back to the page as
 * javascript: loads. Fields such as current, musicNum, savePath, detail_id and cid_work carry
 * state across these asynchronous steps.
 */
package jiangsu.tbkt.student.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.chivox.AIEngine;
import com.chivox.AIRecorder;
import com.czt.mp3recorder.MP3Recorder;
import com.google.gson.Gson;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.tt.SkEgnManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jiangsu.tbkt.student.R;
import jiangsu.tbkt.student.Service.TuiBean;
import jiangsu.tbkt.student.activity.Crame.CamerBean;
import jiangsu.tbkt.student.activity.Crame.TakePhoteActivity;
import jiangsu.tbkt.student.api.RequestServer;
import jiangsu.tbkt.student.api.ServerRequest;
import jiangsu.tbkt.student.application.MyApplication;
import jiangsu.tbkt.student.application.PreferencesManager;
import jiangsu.tbkt.student.bean.ChiVoxAllResultBean;
import jiangsu.tbkt.student.bean.ChiVoxScoreBean;
import jiangsu.tbkt.student.bean.ChiVoxScoreResultBean;
import jiangsu.tbkt.student.bean.ResultBean2;
import jiangsu.tbkt.student.bean.newBean.EngChapterDetailResult2;
import jiangsu.tbkt.student.bean.newBean.EngReadResultBean;
import jiangsu.tbkt.student.bean.newBean.EngWordDataBean;
import jiangsu.tbkt.student.bean.newBean.EngWordDataResult;
import jiangsu.tbkt.student.english.bean.EngChapterDialogDataBean;
import jiangsu.tbkt.student.english.bean.EngChapterDialogRuleBean;
import jiangsu.tbkt.student.english.bean.EngChapterDialogRules;
import jiangsu.tbkt.student.english.bean.EngChapterDialogRulesResult;
import jiangsu.tbkt.student.english.bean.EngDialogResultBean;
import jiangsu.tbkt.student.english.bean.EngReciteResultBean;
import jiangsu.tbkt.student.english.bean.EngRepeatResultBean;
import jiangsu.tbkt.student.english.bean.EngWriteResultBean;
import jiangsu.tbkt.student.english.kewenbeisong.EngChapterReciteReadyActivity;
import jiangsu.tbkt.student.english.kewenbeisong.EngChapterReciteResultActivity2;
import jiangsu.tbkt.student.english.kewengendu.EngChapterRepeatResultActivity2;
import jiangsu.tbkt.student.english.kewengendu.EngChapterRepeatsActivity;
import jiangsu.tbkt.student.english.kewengendu.EngChapterStudyActivity;
import jiangsu.tbkt.student.english.qjdh.EngChapterDialogResultActivity2;
import jiangsu.tbkt.student.english.qjdh.EngchapterChoiceRuleActivity;
import jiangsu.tbkt.student.english.utils.AIEngineUtils;
import jiangsu.tbkt.student.english.word.EngWordReadResultActivity2;
import jiangsu.tbkt.student.english.word.EngWordSeclectActivity_having;
import jiangsu.tbkt.student.english.word.EngWordWriteResultActivity2;
import jiangsu.tbkt.student.grant.PermissionsManager;
import jiangsu.tbkt.student.grant.PermissionsResultAction;
import jiangsu.tbkt.student.object.ResultBeanObject;
import jiangsu.tbkt.student.shuxue.VideoAllScreenActivity;
import jiangsu.tbkt.student.util.DateUtils;
import jiangsu.tbkt.student.utils.AudioRecorder2Mp3Util;
import jiangsu.tbkt.student.utils.Constant;
import jiangsu.tbkt.student.utils.LoadUtils2;
import jiangsu.tbkt.student.utils.LoadingUtil;
import jiangsu.tbkt.student.utils.MyJsonParser;
import jiangsu.tbkt.student.utils.MyToastUtils;
import jiangsu.tbkt.student.utils.MyXwalkview;
import jiangsu.tbkt.student.utils.NetworkStatueUtil;
import jiangsu.tbkt.student.utils.PermUtils;
import jiangsu.tbkt.student.utils.PlayUtils;
import jiangsu.tbkt.student.utils.PopUtils;
import jiangsu.tbkt.student.utils.Tools;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.DiskCache;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.utils.FileUtils;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class MainActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Held statically so the static loadFromMe and loadFlush can reach the view from other
     * classes; it is assigned in initView, so those methods fail with a NullPointerException if
     * called before this activity has been created.
     */
    private static MyXwalkview webview;
    /**
     * Request code for checkPermissions; onRequestPermissionsResult ignores results under this
     * code and forwards every other code to PermissionsManager.
     */
    private static final int PERMISSON_REQUESTCODE = 0;
    //扫描结果
    private static final int SCAN = 1000;
    /**
     * Passed to SkEgnManager.initEngine once the permissions asked for in requestAllPermissions
     * are granted.
     */
    private String mServerType = "cloud";
    /**
     * What codes for mHandler, each of which makes it fetch one kind of finished-task result;
     * dialog (500) and word write (600) are declared further down with the same role.
     */
    private static final int GETWORDREADRESULT = 200;
    private static final int GETKWGDRESULT = 300;
    private static final int GETKWBSRESULT = 400;

    //scan完毕之后
    String scanUrl;

    /**
     * Concatenation of every recognition segment received so far, rebuilt from mIatResults by
     * printResult on each result.
     */
    private String xunFeiString;

    /**
     * Taken from MyApplication in onCreate; its recorder and engine carry the scoring flow started
     * by the ys_convert command.
     */
    private AIEngineUtils aiEngineUtils;
    /**
     * Checked in onCreate by checkPermissions, which requests only the entries that
     * findDeniedPermissions returns.
     */
    protected String[] needPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * Last token sent by the page with ys_settoken; the same value is written to the sessionid
     * preference that every page URL is built from.
     */
    private String web_token;


    /**
     * What codes for handler; bridge branches post these instead of touching the UI directly, for
     * example YS_BACK to reload home and YS_CLEAN to clear the navigation history.
     */
    private static final int EMPTY = 5000;
    private static final int YS_BACK = 3000;
    private static final int YS_VIDEO = 4000;
    private static final int YS_CLEAN = 6000;
    private static final int YS_PHOTO = 7000;
    //视频播放
    private String ys_video_url;



    private static String BaseUrl;
    private static String apixcp_url;
    private static String pic_url;
    private static String apixcp;
    private static final int PIC = 1234;
    private static final int TAKE_PIC = 8000;
    private static final int CROP_PIC = 9000;
    private static final String IMAGE_FILE_NAME = "image.jpg";

    /**
     * The handler's 9000 case opens the share sheet for ys_video_url with the current title.
     */
    private static final int YS_SHARE = 9000;

    public static MediaPlayer mediaPlayer;


    /**
     * Handler codes that show and dismiss LoadingUtil's dialog from non-UI threads;
     * upLoadDataToServer posts CLOSE when it is done.
     */
    private static final int OPEN = 7071;
    private static final int CLOSE = 15136;
    /**
     * Built again by uploadRecord before each upload run; diGui reuses it for every slice of that
     * run.
     */
    OkHttpClient mOkHttpClient;

    /**
     * Refreshed in onLoadStarted; onKeyDown reads its current index, and the YS_CLEAN message and
     * the isHome back branch clear it.
     */
    private XWalkNavigationHistory xWalkNavigationHistory;


    private int historyIndex;
    private static final int CAMERA = 2345;
    private static final int SHOW_CAMERA = 22222;

    /**
     * Both counters start at 1. splitMp3 leaves sliceIndex one past the last slice it wrote, so
     * slices are numbered 1 to sliceIndex-1; diGui uploads uploadIndex within that range, and both
     * reset to 1 when a run ends in success or failure.
     */
    private int sliceIndex = 1;
    private int uploadIndex = 1;
    private File tempFile;
    /**
     * Text shown by the TOAST message; background callbacks set it just before posting TOAST.
     */
    private String toastMessage;
    private static String ty_BaseUrl;
    private static final int TOAST = 11111;

    /**
     * Start URL chosen by initView or onNewIntent; onReceivedLoadError overwrites it with the
     * failing URL.
     */
    private String urlToReload;

    //webview加载失败
    private LinearLayout fail_layout;
    private Button reload_btn;

    /**
     * Created by initKjHttp in onCreate; every audio download chain goes through it.
     */
    private KJHttp kjHttp;
    /**
     * Local path of the file the current chain is downloading; goToNextKeWen, goToNext and
     * goToNextTwo copy it into the current bean's audio field.
     */
    private String savePath;
    /**
     * Size of the list the active chain downloads; a chain finishes when current reaches musicNum
     * - 1.
     */
    private int musicNum;
    MediaPlayer musicPlayer;
    private EngChapterDetailResult2 engChapterDetailResult;
    private List<EngChapterDetailResult2.DataBean.LessonBean.SentencesBean> engChapterDataBeans;
    private EngChapterDetailResult2.DataBean.LessonBean.SentencesBean engChapterDataBean;
    /**
     * Set to 1 by homework commands and 2 by the self-study follow, recite and dialog commands,
     * then forwarded to the practice screens; ys_dcxx and ys_kwxx leave it as it was.
     */
    private int flag;

    /**
     * These four are parsed from homework commands of the form name,detail*cid*type|status and
     * reused as task_id, cid and type_id in the task and result requests.
     */
    private String cid_work;
    private String status;
    private String detail_id;
    private String type_id;

    private String url;
    /**
     * Text after the first comma of a self-study command, sent as the only parameter of the study,
     * read and recite requests.
     */
    private String cid;

    private EngWordDataResult engWordDataResult;
    private List<EngWordDataBean> wordDataBeans;
    private EngWordDataBean engWordDataBean;
    /**
     * Reused by goToNext each time it opens a word screen.
     */
    private Intent intent;
    /**
     * Saved by getChaptItemWordData so goToNext, which runs after all downloads, knows which word
     * screen to open.
     */
    private String wordType;

    /**
     * Duration from MediaPlayer.getDuration (milliseconds) of the prepared track, reported to the
     * page through playtime().
     */
    private int playTime;
    //情景答话
    private ArrayList<EngChapterDialogDataBean> engChapterDialogDataBeans;
    private EngChapterDialogDataBean engChapterDialogDataBean;
    private EngChapterDialogRulesResult engChapterDialogRulesResult;

    /**
     * When true, the back key clears history and reloads home instead of checking the history
     * index; the ys_home command sets it to false.
     */
    public boolean isHome;
    private TuiBean tuiBean;

    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * Receives the pos argument of getChaptItemWordData (0x016 or 0x021 from the bridge), but only
     * once the word list starts downloading.
     */
    private int clickPos = -1;
    /**
     * Index of the item being downloaded in the active list; shared by the lesson, word and dialog
     * chains and reset to 0 when a chain finishes or a download fails.
     */
    private int current = 0;
    //音频下载连续失败的次数，失败三次后不再重试
    private int downFailures = 0;

    /**
     * Records to recorder.mp3 in external storage; splitMp3 later reads /sdcard/recorder.mp3 and
     * cuts it into slices.
     */
    private MP3Recorder mRecorder = new MP3Recorder(new File(Environment.getExternalStorageDirectory(), "recorder.mp3"));
    private AudioRecorder2Mp3Util util;

    /**
     * Text after the first | of the ys_photo command; sent with the uploaded photo and used in the
     * page loaded after the upload.
     */
    String paper_id;
    //拍照图片路径
    String pic_Path;

    private static final int GETQJDHRESULT = 500;
    private static final int GETWORWRITERESULT = 600;

    private Gson gson = new Gson();


    /**
     * Fetches finished-task results; the data callbacks post to it when the server reports status
     * "1", and it is also passed to SkEgnManager.initEngine. Codes not listed reach the default
     * case and do nothing.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each result endpoint is paired with the fetcher for its exercise; GETKWGDRESULT
                // and GETQJDHRESULT share s/task/text_result but differ in the type_id their
                // fetchers send.
                case GETWORDREADRESULT:
                    getWordReadResult("s/task/word_result");
                    break;
                case GETKWGDRESULT:
                    getWordRepeatResult("s/task/text_result");
                    break;
                case GETKWBSRESULT:
                    getReciteResult("s/task/text_recite_result");
                    break;
                case GETQJDHRESULT:
                    getDialogResult("s/task/text_result");
                    break;
                case GETWORWRITERESULT:
                    getWordWriteResult("s/task/word_result");
                    break;
                default:
                    break;

            }
        }
    };


    /**
     * 讯飞参数配置
     */
    private String chivoxScore;
    /**
     * LinkedHashMap keyed by each segment's sn, so the text keeps arrival order and a repeated sn
     * replaces its earlier text in place.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    /**
     * Created on the first xunFeiConvert call and reused afterwards.
     */
    RecognizerDialog mDialog;


    /**
     * UI-thread handler that carries out work requested from the bridge and from network
     * callbacks.
     */
    private Handler handler = new Handler()

    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // TakePhoteActivity is started with request code CAMERA; onActivityResult then
                // uploads the path it returns.
                case YS_PHOTO:
                    //检测相机权限
                    if (PermUtils.checkCameraPermission(MainActivity2.this)) {
                        Intent intent_2 = new Intent();
                        intent_2.setClass(MainActivity2.this, TakePhoteActivity.class);
                        startActivityForResult(intent_2, CAMERA);
                    } else {
                        PopUtils.showCameraPopwindow(MainActivity2.this);
                    }

                    break;
                case YS_SHARE:
                    ShareWeb(ys_video_url);
                    break;
                case SCAN:
                    Toast.makeText(MainActivity2.this, "无效的二维码,请扫描试卷上的二维码", Toast.LENGTH_LONG).show();
                    break;
                case TOAST:
                    Toast.makeText(MainActivity2.this, toastMessage, Toast.LENGTH_LONG).show();
                    break;
                case YS_BACK:
                    // Rebuilds the home URL with the current session token, platform 4 and the app
                    // version.
                    initWebView(webview, BaseUrl + "/" + "?tbkt_token=" + PreferencesManager.getInstance().getString("sessionid", "") + "&platform=" + 4 + "&version=" + Tools.getAppVersion(MainActivity2.this));
                    break;
                case EMPTY:
                    MyToastUtils.toastText(MainActivity2.this, "分享内容为空!!!");
                    break;
                case SHOW_CAMERA:
                    Toast.makeText(MainActivity2.this, "相机权限未开启,请手动打开相机权限", Toast.LENGTH_LONG).show();
                    break;
                case OPEN:
                    LoadingUtil.showDialog(MainActivity2.this);
                    break;
                case CLOSE:
                    LoadingUtil.dismissDialog();
                    break;
                case YS_CLEAN:
                    xWalkNavigationHistory.clear();
                    break;
                // Stops the scoring recorder; posted 5000 ms after ys_convert starts it and 500 ms
                // after a final dictation result.
                case 2000:
                    aiEngineUtils.recorder.stop();
                    break;
                case YS_VIDEO:
                    Intent intent = new Intent();
                    // Opens the full-screen player with the URL saved by the ys_video branch; when
                    // playback ends, the listener set in onCreate calls ys_video_submit() on the
                    // page.
                    Log.e("video_url", ys_video_url);
                    intent.putExtra("video_url", ys_video_url);
                    intent.setClass(MainActivity2.this, VideoAllScreenActivity.class);
                    startActivity(intent);
            }
        }
    };
    /**
     * "1" after ys_begin and "0" after ys_end; onPause sends it to receive() while isListener is
     * true.
     */
    private String gameStatus = "";
    private boolean isListener = false;
    /**
     * Set true by ys_beginTask and false by ys_endTask.
     */
    private boolean isListFlush = false;
    private String title = "同步课堂分享";
    /**
     * Cleared by ys_enable and set by ys_able; while false, onKeyDown swallows the back key.
     */
    private boolean isBackEnable = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main2);
        // Speech engine setup waits inside this request until the permissions are granted.
        requestAllPermissions();
        MyApplication application = (MyApplication) getApplication();
        aiEngineUtils = application.aiEngineUtils;
        // Server bases come from preferences with built-in defaults, and they must be read before
        // initView, which builds the first page URL from BaseUrl.
        BaseUrl = PreferencesManager.getInstance().getString("vuestu", "https://student.edu.example");
        apixcp_url = PreferencesManager.getInstance().getString("vuestuxcps", "https://paper.edu.example");
        ty_BaseUrl = PreferencesManager.getInstance().getString("apiyw", "https://files.edu.example");
        apixcp = PreferencesManager.getInstance().getString("apixcps", "https://api.edu.example");
        initView();
        //检测版本
        versionCheck();
        initKjHttp();
        // Marks the user as signed in; checkOut sets this back to "0".
        PreferencesManager.getInstance().putString("isExist", "1");
        PreferencesManager.getInstance().putInt("version", Tools.getAppVersionCode(this));

        checkPermissions(needPermissions);

        //视频播放结束
        VideoAllScreenActivity.setOnVideoComListener(new VideoAllScreenActivity.OnVideoComListener() {
            @Override
            public void onVideoCom() {
                webview.load("javascript:ys_video_submit();", null);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        MobclickAgent.onEvent(this,"mainactivity");
    }

    /**
     * 检查权限
     */
    private void checkPermissions(String... needRequestPermissions) {

        // Only the permissions that findDeniedPermissions returns are requested, under
        // PERMISSON_REQUESTCODE; an empty list sends no request.
        List<String> needRequestPermissonList = findDeniedPermissions(needRequestPermissions);
        if (null != needRequestPermissonList && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();

        for (String perm : permissions) {
            // A permission is listed when it is not granted or when the system says a rationale
            // should be shown for it.
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {

                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // Returns false at the first result that is not PERMISSION_GRANTED; an empty array returns
        // true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 初始化权限管理，并处理权限申请结果
     */
    private void requestAllPermissions() {

        String[] permissions = {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
        // The engine is initialised only in onGranted; onDenied is empty, so a refusal leaves
        // SkEgnManager without an initEngine call from here.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, permissions, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                SkEgnManager.getInstance(MainActivity2.this).initEngine(mServerType, mHandler);
            }

            @Override
            public void onDenied(String permission) {
            }
        });
    }

    //获取这次的具体转换结果拼接
    public void xunFeiConvert() {
        // The dialog is built once with language zh_cn, accent mandarin and ASR_PTT 0, and neither
        // an outside touch nor the back key can cancel it.
        if (mDialog == null) {
            mDialog = new RecognizerDialog(this, new InitListener() {
                @Override
                public void onInit(int i) {
                    Log.e("MainActivity2", "科大讯飞onInit:");
                }
            });
            mDialog.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            mDialog.setParameter(SpeechConstant.ACCENT, "mandarin");
            mDialog.setParameter(SpeechConstant.ASR_PTT, "0");
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
            mDialog.setListener(new RecognizerDialogListener() {
                @Override
                public void onResult(RecognizerResult recognizerResult, boolean b) {
                    printResult(recognizerResult);
                    Log.e("MainActivity2", "onResult:");
                    // When the second argument is true, the cancel listener is removed so the
                    // dialog can close for good, and message 2000 stops aiEngineUtils' recorder
                    // after 500 ms.
                    if (b) {
                        mDialog.setOnCancelListener(null);
                        Message msg = new Message();
                        msg.what = 2000;
                        handler.sendMessageDelayed(msg, 500);
                    }
                }

                @Override
                public void onError(SpeechError speechError) {
                    // On error the dialog closes and the page receives 'error' through reciveWord.
                    mDialog.dismiss();
                    webview.load("javascript:reciveWord('error');", null);
                    Log.e("MainActivity2", "onError:" + speechError.getErrorDescription());
                    Log.e("MainActivity2", "onErrorCode:" + speechError.getErrorCode());
                }
            });
        }

        // Set again on every call, because the final-result path removes it; while set, a cancel
        // shows the dialog again.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mDialog != null) {
                    Log.e("MainActivity2", "oncancel");
                    mDialog.show();
                }
            }
        });
        // Showing only when hidden avoids a second show on repeated calls.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void printResult(RecognizerResult results) {
        // The segment text comes from MyJsonParser and its sn from the raw JSON; if that JSON
        // fails to parse, sn stays null and the text is stored under the null key. Example: sn 1
        // "ni" then sn 2 "hao" gives xunFeiString "nihao".
        String text = MyJsonParser.parseIatResult(results.getResultString());
        String sn = null;
        //读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mIatResults.put(sn, text);
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        xunFeiString = resultBuffer.toString();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (webview != null) {
            // Forwards the intent so the XWalkView sees it as well.
            webview.onNewIntent(intent);
        }


        //广播跳转
        String tui = PreferencesManager.getInstance().getString("getui", "");
        try {
            tuiBean = gson.fromJson(tui, TuiBean.class);
            // Emptiness is tested after parsing, but tuiBean.type is read only in the non-empty
            // branch.
            if (tui.equals("")) {
                urlToReload = BaseUrl + "/" + "?tbkt_token=" + PreferencesManager.getInstance().getString("sessionid", "") + "&t=" + System.currentTimeMillis() + "&platform=" + 4 + "&version=" + Tools.getAppVersion(this);
            } else {
                // The current time is added as t so each reload URL differs from the last one.
                urlToReload = BaseUrl + "/" + "info/news?type=" + tuiBean.type + "&t=" + System.currentTimeMillis() + "&tbkt_token=" + PreferencesManager.getInstance().getString("sessionid", "");
                Log.e("urlToReload", urlToReload);
            }
            Log.e("MainActivity2", "urlToReload:" + urlToReload);
            initWebView(webview, urlToReload);
            PreferencesManager.getInstance().putString("getui", "");
        } catch (Exception e) {
            urlToReload = BaseUrl + "/" + "?tbkt_token=" + PreferencesManager.getInstance().getString("sessionid", "") + "&platform=" + 4 + "&version=" + Tools.getAppVersion(MainActivity2.this);
            initWebView(webview, urlToReload);
            PreferencesManager.getInstance().putString("getui", "");
        }
    }

    private void initView() {

        // The reload button runs this method again, so the view lookups, the getui check and the
        // first load are all repeated on each retry.
        webview = (MyXwalkview) findViewById(R.id.webview);
        xWalkNavigationHistory = webview.getNavigationHistory();
        reload_btn = (Button) findViewById(R.id.reload_btn);
        reload_btn.setOnClickListener(this);
        fail_layout = (LinearLayout) findViewById(R.id.fail_layout);

        //广播跳转
        String tui = PreferencesManager.getInstance().getString("getui", "");
        try {
            tuiBean = gson.fromJson(tui, TuiBean.class);

            if (tui.equals("")) {
                urlToReload = BaseUrl + "/" + "?tbkt_token=" + PreferencesManager.getInstance().getString("sessionid", "") + "&t=" + System.currentTimeMillis() + "&platform=" + 4 + "&version=" + Tools.getAppVersion(MainActivity2.this);
            } else {
                // The launch path opens msg/infolist for the stored type, whereas onNewIntent
                // opens info/news.
                urlToReload = BaseUrl + "/" + "msg/infolist?type=" + tuiBean.type + "&t=" + System.currentTimeMillis() + "&tbkt_token=" + PreferencesManager.getInstance().getString("sessionid", "");
            }

            initWebView(webview, urlToReload);
            PreferencesManager.getInstance().putString("getui", "");
        } catch (Exception e) {
            urlToReload = BaseUrl + "/" + "?tbkt_token=" + PreferencesManager.getInstance().getString("sessionid", "") + "&platform=" + 4 + "&version=" + Tools.getAppVersion(MainActivity2.this);
            initWebView(webview, urlToReload);
            PreferencesManager.getInstance().putString("getui", "");
        }

    }


    /**
     * 初始化WebView
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView(XWalkView webview, String pageUrl) {
        // These are global XWalk preferences, set again on every call; remote debugging is on only
        // when the app has FLAG_DEBUGGABLE.
        XWalkPreferences.setValue("enable-javascript", true);
        XWalkPreferences.setValue("remote-debugging", (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        XWalkPreferences.setValue(XWalkPreferences.ALLOW_UNIVERSAL_ACCESS_FROM_FILE, false);
        XWalkPreferences.setValue(XWalkPreferences.JAVASCRIPT_CAN_OPEN_WINDOW, true);
        XWalkPreferences.setValue(XWalkPreferences.SUPPORT_MULTIPLE_WINDOWS, true);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setScrollbarFadingEnabled(true);

        // loadUrl also installs the resource client, or shows the failure layout when offline; the
        // UI client and the bridge object are set after it returns.
        loadUrl(pageUrl);

        Log.e("MainActivity2", "url:" + pageUrl);

        webview.setUIClient(new XWalkUIClient(webview) {

            @Override
            public void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status) {
                super.onPageLoadStopped(view, url, status);
            }

            @Override
            public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
                super.onFullscreenToggled(view, enterFullscreen);
            }
        });
        // Registered as appobject on every initWebView call. The page passes one command string,
        // and the branches test it with contains or equals in the order written, so the first
        // match wins; UI work inside goes through runOnUiThread or the handler.
        webview.addJavascriptInterface(new Object() {
                                           @JavascriptInterface
                                           @android.webkit.JavascriptInterface
                                           public void Interactive(String str) {
                                               Log.e("MainActivity2", "页面调用str:" + str);
                                               if ("ys_me".equals(str)) {
                                                   runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           MobclickAgent.onEvent(MainActivity2.this,"stu_me");
                                                           Intent intent = new Intent(MainActivity2.this, MeActivity.class);
                                                           MainActivity2.this.startActivity(intent);
                                                       }
                                                   });
                                               } else if (str.contains("ys_dcxx")) {

                                                   //单词详细闪卡
                                                   cid = str.substring(str.indexOf(",") + 1, str.length());
                                                   url = "zy/get_words";
                                                   MobclickAgent.onEvent(MainActivity2.this,"stu_dcxx");
                                                   getChaptItemWordData(url, 0x016, "study");
                                               } else if (str.contains("ys_kwxx")) {
                                                   //课文详细闪卡
                                                   cid = str.substring(str.indexOf(",") + 1, str.length());
                                                   url = "zy/get_text_study";
                                                   MobclickAgent.onEvent(MainActivity2.this,"stu_kwxx");
                                                   getKWData(url, "study");

                                               } else if (str.contains("ys_kwgd")) {
                                                   //课文跟读
                                                   cid = str.substring(str.indexOf(",") + 1, str.length());
                                                   url = "zy/get_text_study";
                                                   flag = 2;
                                                   MobclickAgent.onEvent(MainActivity2.this,"stu_kwgd");
                                                   getKWData(url, "read");

                                               } else if (str.contains("ys_kwbs")) {
                                                   //课文背诵
                                                   cid = str.substring(str.indexOf(",") + 1, str.length());
                                                   url = "zy/get_text_study";
                                                   flag = 2;
                                                   MobclickAgent.onEvent(MainActivity2.this,"stu_kwbs");
                                                   getKWData(url, "recite");

                                               } else if (str.contains("ys_qjdh")) {
                                                   //情景答话
                                                   cid = str.substring(str.indexOf(",") + 1, str.length());
                                                   url = "zy/get_talk_detail";
                                                   flag = 2;
                                                   MobclickAgent.onEvent(MainActivity2.this,"stu_qjdh");
                                                   getDialogRoles(url, "dialog");

                                               } else if (str.contains("ys_zydccrd")) {


                                                   //单词朗读
                                                   //依次定位第一个逗号、第一个*、最后一个*和最后一个“|”
                                                   detail_id = str.substring(str.indexOf(",") + 1, str.indexOf("*"));
                                                   cid_work = str.substring(str.indexOf("*") + 1, str.lastIndexOf("*"));
                                                   type_id = str.substring(str.lastIndexOf("*") + 1, str.lastIndexOf("|"));
                                                   status = str.substring(str.lastIndexOf("|") + 1, str.length());

                                                   Log.e("MainActivity2", "detail_id:" + detail_id + "cid_work:" + cid_work + "type_id:" + type_id + "status:" + status);
                                                   // Status "0" starts the task; any other value shows
                                                   // its stored result.
                                                   if (status.equals("0")) {
                                                       //去做题阶段
                                                       url = "s/task/do_word_task";
                                                       flag = 1;
                                                       MobclickAgent.onEvent(MainActivity2.this,"stu_zydccrd");
                                                       // 0x021 arrives in getChaptItemWordData as pos and
                                                       // is kept in clickPos once the word list downloads.
                                                       getChaptItemWordData(url, 0x021, "read");

                                                   } else {
                                                       //看结果阶段
                                                       MobclickAgent.onEvent(MainActivity2.this,"stu_redccrd");
                                                       getWordReadResult("s/task/word_result");
                                                   }
                                               } else if (str.contains("ys_zydcctx")) {
                                                   //单词词形填序
                                                   detail_id = str.substring(str.indexOf(",") + 1, str.indexOf("*"));
                                                   cid_work = str.substring(str.indexOf("*") + 1, str.lastIndexOf("*"));
                                                   type_id = str.substring(str.lastIndexOf("*") + 1, str.lastIndexOf("|"));
                                                   status = str.substring(str.lastIndexOf("|") + 1, str.length());
                                                   Log.e("MainActivity2", "detail_id:" + detail_id + "cid_work:" + cid_work + "type_id:" + type_id + "status:" + status);
                                                   if (status.equals("0")) {
                                                       //去做题阶段
                                                       url = "s/task/do_word_task";
                                                       flag = 1;
                                                       MobclickAgent.onEvent(MainActivity2.this,"stu_zydcctx");
                                                       // Unlike the read branch, the write branch passes
                                                       // 0x016 as pos.
                                                       getChaptItemWordData(url, 0x016, "write");
                                                   } else {
                                                       MobclickAgent.onEvent(MainActivity2.this,"stu_redcctx");
                                                       //看结果阶段
                                                       getWordWriteResult("s/task/word_result");
                                                   }

                                               } else if (str.contains("ys_zyqjdh")) {
                                                   //作业情景答话
                                                   detail_id = str.substring(str.indexOf(",") + 1, str.indexOf("*"));
                                                   cid_work = str.substring(str.indexOf("*") + 1, str.lastIndexOf("*"));
                                                   type_id = str.substring(str.lastIndexOf("*") + 1, str.lastIndexOf("|"));
                                                   status = str.substring(str.lastIndexOf("|") + 1, str.length());
                                                   Log.e("MainActivity2", "detail_id:" + detail_id + "cid_work:" + cid_work + "type_id:" + type_id + "status:" + status);
                                                   if (status.equals("0")) {
                                                       //去做题阶段
                                                       url = "s/task/do_dialog_task";
                                                       flag = 1;
                                                       MobclickAgent.onEvent(MainActivity2.this,"stu_zyqjdh");
                                                       // The data callback checks status again and opens
                                                       // the dialog result screen if the server reports the
                                                       // task as finished.
                                                       getDialogRoles(url, "test");
                                                   } else {
                                                       MobclickAgent.onEvent(MainActivity2.this,"stu_reqjdh");
                                                       //看结果阶段
                                                       getDialogResult("s/task/text_result");
                                                   }
                                               } else if (str.contains("ys_zykwbs")) {
                                                   //作业课文背诵
                                                   detail_id = str.substring(str.indexOf(",") + 1, str.indexOf("*"));
                                                   cid_work = str.substring(str.indexOf("*") + 1, str.lastIndexOf("*"));
                                                   type_id = str.substring(str.lastIndexOf("*") + 1, str.lastIndexOf("|"));
                                                   status = str.substring(str.lastIndexOf("|") + 1, str.length());
                                                   Log.e("MainActivity2", "detail_id:" + detail_id + "cid_work:" + cid_work + "type_id:" + type_id + "status:" + status);
                                                   if (status.equals("0")) {
                                                       //去做题阶段
                                                       url = "s/task/do_text_task";
                                                       flag = 1;
                                                       MobclickAgent.onEvent(MainActivity2.this,"stu_zykwbs");
                                                       getKWData(url, "test_kwbs");
                                                   } else {
                                                       MobclickAgent.onEvent(MainActivity2.this,"stu_rekwbs");
                                                       //看结果阶段
                                                       getReciteResult("s/task/text_recite_result");
                                                   }

                                               } else if (str.contains("ys_zykwgd")) {
                                                   //作业课文跟读
                                                   detail_id = str.substring(str.indexOf(",") + 1, str.indexOf("*"));
                                                   cid_work = str.substring(str.indexOf("*") + 1, str.lastIndexOf("*"));
                                                   type_id = str.substring(str.lastIndexOf("*") + 1, str.lastIndexOf("|"));
                                                   status = str.substring(str.lastIndexOf("|") + 1, str.length());
                                                   Log.e("MainActivity2", "detail_id:" + detail_id + "cid_work:" + cid_work + "type_id:" + type_id + "status:" + status);
                                                   if (status.equals("0")) {
                                                       //去做题阶段
                                                       url = "s/task/do_text_task";
                                                       flag = 1;
                                                       MobclickAgent.onEvent(MainActivity2.this,"stu_zykwgd");
                                                       getKWData(url, "test_kwgd");
                                                   } else {
                                                       MobclickAgent.onEvent(MainActivity2.this,"stu_rekwgd");
                                                       //看结果阶段
                                                       getWordRepeatResult("s/task/text_result");
                                                   }
                                               } else if ("ys_startrecord".equals(str)) {
                                                   startRecord();
                                               } else if ("ys_pauserecord".equals(str)) {
                                                   Log.e("MainActivity2", "pauseRecord");
                                                   pauseRecord();
                                               } else if ("ys_stoprecord".equals(str)) {
                                                   Log.e("MainActivity2", "stopRecord");
                                                   stopRecord();
                                               } else if (str.contains("ys_convert")) {
                                                   Log.e("MainActivity2", "语音信息" + str);
                                                   // Everything after the first comma becomes the
                                                   // reference text placed in the scoring request that
                                                   // recorderCallback.onStarted builds.
                                                   chivoxPinYin = str.substring(str.indexOf(",") + 1, str.length());
                                                   //录音文件路径
                                                   String wavPath = FileUtils.getSDCardPath() + "/downTemp/" + System.currentTimeMillis() + ".wav";
                                                   if (aiEngineUtils.recorder != null) {
                                                       //检测录音权限
                                                       if (PermUtils.checkMicPermission(MainActivity2.this)) {
                                                           aiEngineUtils.recorder.start(wavPath, recorderCallback);
                                                           Message msg = new Message();
                                                           msg.what = 2000;
                                                           // Recording is capped: message 2000 stops the
                                                           // recorder 5000 ms after it starts.
                                                           handler.sendMessageDelayed(msg, 5000);
                                                       } else {
                                                           PopUtils.showMICPopwindow(MainActivity2.this);
                                                       }
                                                   } else {
                                                       // A null recorder in aiEngineUtils gets only a toast
                                                       // asking the user to wait; nothing is recorded.
                                                       MyToastUtils.toastText(MainActivity2.this, "网络缓慢，稍等2秒....");
                                                   }

                                               } else if (str.contains("ys_video")) {
                                                   //视频
                                                   Log.e("MainActivity2", "ys_video");
                                                   // The URL is saved in a field because the YS_VIDEO
                                                   // handler case reads it later on the UI thread.
                                                   ys_video_url = str.substring(str.indexOf(",") + 1, str.length());
                                                   handler.sendEmptyMessage(YS_VIDEO);
                                               } else if (str.contains("ys_hd")) {
                                                   //活动
                                                   String activity_url = str.substring(str.indexOf(",") + 1, str.length());
                                                   Log.e("活动的URL", activity_url);
                                                   // The URL goes to whatever app handles ACTION_VIEW
                                                   // for it, outside this view.
                                                   Uri uri = Uri.parse(activity_url);
                                                   Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                   startActivity(intent);
                                               } else if (str.contains("ys_nouser")) {
                                                   //切换账户
                                                   checkOut();
                                               } else if (str.contains("ys_share")) {
                                                   //分享
                                                   ys_video_url = str.substring(str.indexOf(",") + 1, str.indexOf("|"));
                                                   title = str.substring(str.indexOf("|") + 1);
                                                   handler.sendEmptyMessage(YS_SHARE);
                                               } else if (str.contains("ys_scan")) {
                                                   //扫描
                                                   MobclickAgent.onEvent(MainActivity2.this,"stu_scan");
                                                   //检测相机权限
                                                   if (PermUtils.checkCameraPermission(MainActivity2.this)) {
                                                       Intent intent = new Intent(MainActivity2.this, CaptureActivity.class);
                                                       // Request code 0 marks a scan result in
                                                       // onActivityResult.
                                                       startActivityForResult(intent, 0);
                                                   } else {
                                                       PopUtils.showCameraPopwindow(MainActivity2.this);
                                                   }
                                               } else if (str.contains("ys_back")) {
                                                   //返回到首页
                                                   handler.sendEmptyMessage(YS_BACK);
                                               } else if (str.contains("ys_cleanhistory")) {
                                                   //双清首页
                                                   handler.sendEmptyMessage(YS_CLEAN);
                                               } else if (str.contains("ys_photo")) {

                                                   //拍照发送到服务器进行解析
                                                   handler.sendEmptyMessage(YS_PHOTO);


                                                   // Without a |, indexOf returns -1 and paper_id
                                                   // becomes the whole command string.
                                                   paper_id = str.substring(str.indexOf("|") + 1);

                                               } else if (str.contains("ys_settoken")) {
                                                   //与web设置相同的sessionid
                                                   web_token = str.substring(str.indexOf(",") + 1);
                                                   Log.e("MainActivity2", "web_token updated");
                                                   // The page's token replaces the stored sessionid, so
                                                   // every URL built later uses it.
                                                   PreferencesManager.getInstance().putString("sessionid", web_token);
                                               } else if (str.equals("ys_begin")) {
                                                   //语言游戏开始游戏
                                                   gameStatus = "1";
                                                   isListener = true;
                                               } else if (str.equals("ys_end")) {
                                                   //结束游戏
                                                   isListener = false;
                                                   gameStatus = "0";
                                               } else if (str.contains("ys_beginTask")) {
                                                   //开始作业
                                                   isListFlush = true;
                                               } else if (str.contains("ys_endTask")) {
                                                   //结束作业
                                                   isListFlush = false;
                                               } else if (str.contains("ys_home")) {
                                                   //处于首页
                                                   isHome = false;
                                               } else if (str.contains("ys_playaudio,")) {
                                                   //播放音乐
                                                   String audio_url = str.substring(str.indexOf(",") + 1, str.length());
                                                   // initAudio binds the listeners to the current
                                                   // player; playback itself starts in onPrepared,
                                                   // which also reports the duration.
                                                   initAudio();
                                                   playAudio(audio_url);
                                               } else if (str.contains("ys_playaudiopause")) {
                                                   if (musicPlayer != null) {
                                                       musicPlayer.pause();
                                                   }
                                               } else if (str.contains("ys_playaudiogoon")) {
                                                   if (musicPlayer != null) {
                                                       musicPlayer.start();
                                                   }
                                               } else if (str.contains("ys_playaudiostop")) {
                                                   if (musicPlayer != null) {
                                                       musicPlayer.stop();
                                                       musicPlayer.release();
                                                       // A released player cannot be reused, so a new
                                                       // MediaPlayer takes its place and the next initAudio
                                                       // call attaches listeners to it.
                                                       musicPlayer = new MediaPlayer();
                                                   }
                                               } else if (str.contains("ys_per,1")) {
                                                   //相机
                                                   //检测相机权限
                                                   if (PermUtils.checkCameraPermission(MainActivity2.this)) {
                                                       runOnUiThread(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               webview.load("javascript:per_resfun();", null);
                                                           }
                                                       });

                                                   } else {
                                                       PopUtils.showCameraPopwindow(MainActivity2.this);
                                                   }

                                               } else if (str.contains("ys_per,2")) {
                                                   //麦克风
                                                   //检测录音权限
                                                   if (PermUtils.checkMicPermission(MainActivity2.this)) {
                                                       runOnUiThread(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               webview.load("javascript:per_resfun();", null);
                                                           }
                                                       });

                                                   } else {
                                                       PopUtils.showMICPopwindow(MainActivity2.this);
                                                   }
                                               } else if (str.contains("ys_enable")) {
                                                   //返回键不能点击
                                                   isBackEnable = false;
                                               } else if (str.contains("ys_able")) {
                                                   //返回键可以点击
                                                   isBackEnable = true;
                                               } else if (str.contains("ys_errorinfo")) {
                                                   //网络出错信息
                                                   String[] h5Message = str.split(",")[1].split("\\|");

                                                   String type = h5Message[0];
                                                   String module = h5Message[1];
                                                   String error = h5Message[2];

                                                   //连接网络上传错误信息
                                                   if (NetworkStatueUtil.isConnectInternet(MainActivity2.this)) {
                                                       uploadErrorMessage(type, module, error);
                                                   } else {
                                                       //未连接网络，先缓存起来
                                                       PreferencesManager.getInstance().putString("crashInfoH", error);
                                                       PreferencesManager.getInstance().putString("module", module);

                                                   }
                                               } else if (str.contains("YS_LOAD_IN")) {
                                                   // Loading pop-up shown and hidden on request,
                                                   // anchored to the view.
                                                   runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           LoadUtils2.showHeadPopWindow(MainActivity2.this, webview);
                                                       }
                                                   });
                                               } else if (str.contains("YS_LOAD_OUT")) {
                                                   runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           LoadUtils2.disPopWindow();
                                                       }
                                                   });
                                               } else if (str.contains("YS_PICTURE")) {
                                                   //图片采集

                                                   final String[] split = str.split(",");
                                                   Intent intent = new Intent(MainActivity2.this, SelectPictureActivity.class);
                                                   intent.putExtra("message_id", split[1]);
                                                   intent.putExtra("url", split[2]);
                                                   startActivity(intent);


                                               } else if (str.contains("YS_AUDIO")) {
                                                   //音频采集
                                                   final String[] split = str.split(",");
                                                   //检测录音权限
                                                   if (PermUtils.checkMicPermission(MainActivity2.this)) {
                                                       runOnUiThread(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               Intent intent = new Intent(MainActivity2.this, AudioRecorderActivity.class);
                                                               intent.putExtra("message_id", split[1]);
                                                               intent.putExtra("url", split[2]);
                                                               startActivity(intent);
                                                           }
                                                       });

                                                   } else {
                                                       PopUtils.showMICPopwindow(MainActivity2.this);
                                                   }

                                               } else if (str.contains("YS_VIDEO")) {

                                                   //开始录像
                                                   Log.e("MainActivity2", "dianji:" + System.currentTimeMillis());
                                                   final String[] split = str.split(",");
                                                   if (PermUtils.checkCameraPermission(MainActivity2.this)) {
                                                       Intent intent = new Intent(MainActivity2.this, VideoRecordActivity.class);
                                                       intent.putExtra("message_id", split[1]);
                                                       intent.putExtra("url", split[2]);
                                                       startActivity(intent);
                                                       Log.e("MainActivity2", "jinru:" + System.currentTimeMillis());
                                                   } else {
                                                       PopUtils.showCameraPopwindow(MainActivity2.this);
                                                   }

                                               } else if (str.contains("ys_portrait")) {
                                                   // The video URL is the second comma-separated field.
                                                   final String[] split = str.split(",");
                                                   runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           Intent intent = new Intent(MainActivity2.this, VideoPortraitActivity.class);

                                                           intent.putExtra("video_url", split[1]);
                                                           startActivity(intent);
                                                       }
                                                   });

                                               } else if (str.contains("ys_call")) {
                                                   //电话
                                                   final String phoneNumber = str.split(",")[1];

                                                   runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                                                           startActivity(dialIntent);
                                                       }
                                                   });

                                               } else if (str.contains("ys_version")) {
                                                   runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           // Replies to the page with the Android version from
                                                           // Tools.getAndroidVersion.
                                                           webview.load("javascript:getVersionCode('"+ Tools.getAndroidVersion()+"');", null);

                                                       }
                                                   });
                                               }

                                           }

                                       }

                , "appobject");


    }


    /**
     * Posts JSON with platform "3", type "2", the stored user_id (default "0"), module, error, app
     * version and a minute-precision timestamp. crashInfoH is cleared on success and on failure,
     * so a cached message is dropped after one attempt either way.
     */
    private void uploadErrorMessage(String type, String module, String error) {
        JSONObject params = new JSONObject();
        String time = DateUtils.parseDate2Str(new Date(), DateUtils.YYYYMMDDHHMM);

        try {
            params.put("userid", PreferencesManager.getInstance().getString("user_id", "0"));
            params.put("platform", "3");
            params.put("module", module);
            params.put("type", "2");
            params.put("error", error);

            params.put("version", Tools.getAppVersion(MyApplication.getInstance()));
            params.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("MainActivity2", "前端上传错误信息params:" + params.toString());
        RequestServer.crashUpload(MyApplication.getInstance(), Constant.crashInterf, params.toString(), new RequestServer.Callback() {
            @Override
            public void onSuccess(Object object) {
                PreferencesManager.getInstance().putString("crashInfoH", "");
            }

            @Override
            public void onFail(Object object) {
                PreferencesManager.getInstance().putString("crashInfoH", "");
            }
        }, false, false, true);
    }

    private void initAudio() {
        // The player is created once; the listeners read musicPlayer, so after ys_playaudiostop
        // swaps in a new instance, the next call binds them to that instance.
        if (musicPlayer == null) {
            musicPlayer = new MediaPlayer();
        }
        musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Duration is read on the player thread, then sent to the page through
                // runOnUiThread.
                playTime = musicPlayer.getDuration();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webview.load("javascript:playtime('" + playTime + "');", null);
                    }
                });
                mp.start();
            }
        });
        musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the player is stopped and the page's playfinish() is called.
                if (musicPlayer != null) {
                    musicPlayer.stop();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webview.load("javascript:playfinish();", null);
                    }
                });
            }
        });
    }


    /**
     * Static so other screens can load a URL into the shared view.
     */
    public static void loadFromMe(String url) {
        Log.e("MainActivity2", "url:" + url);
        webview.load(url, null);
    }

    /**
     * 播放网络音频
     */
    private void playAudio(String audioUrl) {
        try {
            // reset lets the same player take a new source; an IOException from setDataSource or
            // prepare is only logged, so the page then gets neither playtime nor playfinish.
            musicPlayer.reset();
            musicPlayer.setDataSource(audioUrl);
            musicPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 得到情景答话阶段的结果
     *
     * @param url
     */
    private void getDialogResult(String url) {
        try {
            JSONObject params = new JSONObject();
            params.put("task_id", detail_id);
            params.put("cid", cid_work);
            // Each result fetcher sends a fixed type_id: word read 1, word write 2, text repeat 3,
            // dialog 4, recite 6.
            params.put("type_id", 4);

            // Unlike the recite, word read and word write fetchers, this one and
            // getWordRepeatResult show no loading dialog.
            ServerRequest.getDialogResult(MainActivity2.this, url, params.toString(), new ServerRequest.Callback() {
                @Override
                public void onSuccess(Object object) {
                    // The callback yields a parsed result bean, which goes to the result screen
                    // under the extra "bean".
                    EngDialogResultBean engDialogResultBean = (EngDialogResultBean) object;
                    Intent intent = new Intent(MainActivity2.this, EngChapterDialogResultActivity2.class);
                    intent.putExtra("bean", engDialogResultBean);
                    startActivity(intent);
                }

                @Override
                public void onFail(String result) throws JSONException {
                    Log.e("MainActivity2", "result:" + result);
                }
            }, false, true);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 得到语言跟读的结果
     *
     * @param url
     */
    private void getWordRepeatResult(String url) {
        try {
            JSONObject params = new JSONObject();
            params.put("task_id", detail_id);
            params.put("cid", cid_work);
            params.put("type_id", 3);


            Log.e("MainActivity2", "params:" + params.toString());
            ServerRequest.getWordRepeatResult(MainActivity2.this, url, params.toString(), new ServerRequest.Callback() {
                @Override
                public void onSuccess(Object object) {
                    EngRepeatResultBean engRepeatResultBean = (EngRepeatResultBean) object;
                    Intent intent = new Intent(MainActivity2.this, EngChapterRepeatResultActivity2.class);
                    intent.putExtra("bean", engRepeatResultBean);
                    startActivity(intent);
                }

                @Override
                public void onFail(String result) throws JSONException {
                    Log.e("MainActivity2", "result:" + result);
                }
            }, false, true);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 得到语言背诵的结果
     *
     * @param url
     */
    private void getReciteResult(String url) {

        // The loading dialog is dismissed in both callbacks, before the result screen starts.
        LoadingUtil.showDialog(MainActivity2.this);
        try {
            JSONObject params = new JSONObject();
            params.put("task_id", detail_id);
            params.put("cid", cid_work);
            params.put("type_id", 6);


            ServerRequest.getReciteResult(MainActivity2.this, url, params.toString(), new ServerRequest.Callback() {
                @Override
                public void onSuccess(Object object) {
                    EngReciteResultBean engReciteResultBean = (EngReciteResultBean) object;
                    Intent intent = new Intent(MainActivity2.this, EngChapterReciteResultActivity2.class);
                    intent.putExtra("bean", engReciteResultBean);
                    LoadingUtil.dismissDialog();
                    startActivity(intent);
                }

                @Override
                public void onFail(String result) throws JSONException {
                    LoadingUtil.dismissDialog();
                    Log.e("MainActivity2", "result:" + result);
                }
            }, false, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private void getWordReadResult(String url) {
        LoadingUtil.showDialog(MainActivity2.this);
        try {
            JSONObject params = new JSONObject();
            params.put("task_id", detail_id);
            params.put("cid", cid_work);
            params.put("type_id", 1);


            ServerRequest.getWordReadResult(MainActivity2.this, url, params.toString(), new ServerRequest.Callback() {
                @Override
                public void onSuccess(Object object) {
                    EngReadResultBean engReadResultBean = (EngReadResultBean) object;
                    Intent intent = new Intent(MainActivity2.this, EngWordReadResultActivity2.class);
                    intent.putExtra("bean", engReadResultBean);
                    LoadingUtil.dismissDialog();
                    startActivity(intent);

                }

                @Override
                public void onFail(String result) throws JSONException {
                    LoadingUtil.dismissDialog();
                    Log.e("MainActivity2", "result:" + result);
                }
            }, false, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取单词听写答案
     *
     * @param url
     */
    private void getWordWriteResult(String url) {

        LoadingUtil.showDialog(MainActivity2.this);
        try {
            JSONObject params = new JSONObject();
            params.put("task_id", detail_id);
            params.put("cid", cid_work);
            params.put("type_id", 2);

            ServerRequest.getWordWriteResult(MainActivity2.this, url, params.toString(), new ServerRequest.Callback() {
                @Override
                public void onSuccess(Object object) {
                    EngWriteResultBean engWriteResultBean = (EngWriteResultBean) object;
                    Intent intent = new Intent(MainActivity2.this, EngWordWriteResultActivity2.class);
                    intent.putExtra("bean", engWriteResultBean);
                    // The "queryResult" flag is added only for the word write result screen.
                    intent.putExtra("flag", "queryResult");
                    LoadingUtil.dismissDialog();
                    startActivity(intent);

                }

                @Override
                public void onFail(String result) throws JSONException {
                    LoadingUtil.dismissDialog();
                    Log.e("MainActivity2", "result:" + result);
                }
            }, false, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取课文数据（学习、跟读、背诵）
     */
    private void getKWData(String url, final String type) {
        //因为课文里面需要用SD卡存放临时文件，故需要取读写权限
        if (PermUtils.isGrantExternalRW(this)) {
            // Dismissed by onFail, by the finished-task path, by goToNextKeWen once every file is
            // saved, or by downAgain when downloads give up.
            LoadingUtil.showDialog(MainActivity2.this);
            try {
                JSONObject params = new JSONObject();
                // test_kwgd and test_kwbs send the task parameters and save cid and id under the
                // kwgd_ or kwbs_ keys; study, read and recite send cid only.
                if (type.equals("test_kwgd")) {
                    params.put("task_id", detail_id);
                    params.put("cid", cid_work);
                    params.put("type_id", type_id);
                    PreferencesManager.getInstance().putString("kwgd_cid", cid_work);
                    PreferencesManager.getInstance().putString("kwgd_id", detail_id);

                } else if (type.equals("test_kwbs")) {
                    params.put("task_id", detail_id);
                    params.put("cid", cid_work);
                    params.put("type_id", type_id);
                    PreferencesManager.getInstance().putString("kwbs_cid", cid_work);
                    PreferencesManager.getInstance().putString("kwbs_id", detail_id);
                } else {
                    params.put("cid", cid);
                }

                ServerRequest.getEngChapterData(MainActivity2.this, url, params.toString(), new ServerRequest.Callback() {
                    @Override
                    public void onSuccess(Object object) {
                        engChapterDetailResult = (EngChapterDetailResult2) object;
                        //作业过程查询结果
                        if (type.contains("test") && engChapterDetailResult.getData().getStatus().equals("1")) {

                            final Message msg = new Message();
                            if ("test_kwgd".equals(type)) {
                                msg.what = GETKWGDRESULT;
                                Log.e("MainActivity2", "课文跟读");
                            } else if ("test_kwbs".equals(type)) {
                                msg.what = GETKWBSRESULT;
                                Log.e("MainActivity2", "课文背诵");

                            }
                            mHandler.sendMessage(msg);

                            LoadingUtil.dismissDialog();
                            return;

                        }
                        // Every sentence's audio must be downloaded before the screen opens; the
                        // chain starts at current, which each finished or failed chain sets back
                        // to 0.
                        engChapterDataBeans = engChapterDetailResult.getData().getLesson().getSentences();
                        musicNum = engChapterDataBeans.size();
                        downMusic(type);
                    }

                    @Override
                    public void onFail(String result) {
                        Log.e("MainActivity2", "onFail" + result);
                        LoadingUtil.dismissDialog();
                    }
                }, false, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without external read and write permission, only the pop-up is shown and no request
            // is made.
            PopUtils.showRWPopwindow(MainActivity2.this);
        }

    }

    private void downMusic(final String type) {
        engChapterDataBean = engChapterDataBeans.get(current);
        // The file name is the last path segment of the audio URL; audio ending in "/s1.mp3" is
        // saved as downTemp/s1.mp3.
        String temp[] = engChapterDataBean.getAudio().split("/");
        savePath = FileUtils.getSDCardPath() + "/downTemp/" + temp[temp.length - 1];
        Log.e("MainActivity2", "下载地址" + engChapterDataBean.getAudio());
        kjHttp.download(savePath, engChapterDataBean.getAudio(), new HttpCallBack() {
            @Override
            public void onSuccess(byte[] t) {
                super.onSuccess(t);
                Log.e("MainActivity2", "下载成功" + current);
                goToNextKeWen(type);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                Log.e("MainActivity2", "下载失败" + current + strMsg + errorNo);
                // On failure, leftover .tmp files are removed, current goes back to 0 and, if
                // downAgain allows, the whole list is downloaded again from the first sentence.
                File file = new File(FileUtils.getSDCardPath() + "/downTemp/");
                if (file.exists()) {
                    deleteTemp(FileUtils.getSDCardPath() + "/downTemp/");
                }
                current = 0;
                if (downAgain()) {
                    downMusic(type);
                }
                super.onFailure(errorNo, strMsg);
            }
        });
    }

    //下载失败后是否重新下载：失败三次后不再重试，关闭加载框
    private boolean downAgain() {
        // Trace: the first failure makes the count 1 and retries, the second makes it 2 and
        // retries, and the third makes it 3, resets it to 0, dismisses the dialog and stops.
        if (++downFailures < 3) {
            return true;
        }
        downFailures = 0;
        LoadingUtil.dismissDialog();
        return false;
    }

    private void goToNextKeWen(String type) {
        // The bean now points at the local file, so the practice screen plays from disk.
        engChapterDataBean.setAudio(savePath);
        // Example: with 3 sentences, current 0 and 1 increment and download the next file, and
        // current 2 ends the chain and opens the screen.
        if (current == musicNum - 1) {
            current = 0;
            downFailures = 0;
            Intent intent = new Intent();
            // Study passes flag as the string "2", whereas recite and repeat pass the int field
            // flag.
            if ("recite".equals(type) || "test_kwbs".equals(type)) {
                intent.setClass(MainActivity2.this, EngChapterReciteReadyActivity.class);
                intent.putExtra("flag", flag);
                intent.putExtra("chapterBean", engChapterDetailResult);
            } else if ("study".equals(type)) {
                intent.setClass(MainActivity2.this, EngChapterStudyActivity.class);
                intent.putExtra("flag", "2");
                intent.putExtra("chapterBean", engChapterDetailResult);
            } else if ("read".equals(type) || "test_kwgd".equals(type)) {

                intent.setClass(MainActivity2.this, EngChapterRepeatsActivity.class);
                intent.putExtra("chapterBean", engChapterDetailResult);
                intent.putExtra("flag", flag);
            }
            LoadingUtil.dismissDialog();
            startActivity(intent);
        } else {
            current++;
            downMusic(type);
        }
    }

    /**
     * 获取单词相关数据
     *
     * @param url
     */
    public void getChaptItemWordData(String url, final int pos, final String type) {
        // Dismissed by onFail, by the finished-task path, by goToNext after the last file, or by
        // downAgain.
        LoadingUtil.showDialog(MainActivity2.this);
        wordType = type;
        try {
            JSONObject params = new JSONObject();
            // Study sends only cid; read and write send the task parameters and save cid and id
            // under the word_read_ or word_write_ keys.
            if ("study".equals(type)) {
                params.put("cid", cid);
            } else if ("read".equals(type)) {
                params.put("task_id", detail_id);
                params.put("cid", cid_work);
                params.put("type_id", type_id);
                PreferencesManager.getInstance().putString("word_read_cid", cid_work);
                PreferencesManager.getInstance().putString("word_read_id", detail_id);

            } else if ("write".equals(type)) {
                params.put("task_id", detail_id);
                params.put("cid", cid_work);
                params.put("type_id", type_id);
                PreferencesManager.getInstance().putString("word_write_cid", cid_work);
                PreferencesManager.getInstance().putString("word_write_id", detail_id);
            }


            ServerRequest.getEngWordData(MainActivity2.this, url, params.toString(), new ServerRequest.Callback() {
                @Override
                public void onSuccess(Object object) {
                    engWordDataResult = (EngWordDataResult) object;
                    //作业过程查询结果
                    if (engWordDataResult.getStatus().equals("1")) {

                        final Message msg = new Message();
                        if ("read".equals(type)) {
                            msg.what = GETWORDREADRESULT;
                        } else if ("write".equals(type)) {
                            msg.what = GETWORWRITERESULT;
                        }
                        mHandler.sendMessage(msg);

                        LoadingUtil.dismissDialog();
                        return;

                    }
                    clickPos = pos;
                    wordDataBeans = engWordDataResult.getWordDataBeans();
                    musicNum = wordDataBeans.size();
                    downRecoderFile();
                }

                @Override
                public void onFail(String result) {
                    LoadingUtil.dismissDialog();
                }
            }, false, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void downRecoderFile() {
        // Unlike the other chains, an existing file at savePath skips the download and calls
        // goToNext directly, so a fully cached list runs through every item in one chain of calls.
        engWordDataBean = wordDataBeans.get(current);
        String temp[] = engWordDataBean.getAudio().split("/");
        savePath = FileUtils.getSDCardPath() + "/downTemp/" + temp[temp.length - 1];
        File file = new File(savePath);
        if (file.exists()) {
            goToNext();
        } else {
            kjHttp.download(savePath, engWordDataBean.getAudio(), new HttpCallBack() {
                @Override
                public void onSuccess(byte[] t) {
                    super.onSuccess(t);
                    Log.e("MainActivity2", "下载成功" + current);
                    goToNext();
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    Log.e("MainActivity2", "下载失败" + current);
                    // Partial .tmp files are cleared and the list starts again from item 0,
                    // subject to downAgain.
                    deleteTemp(FileUtils.getSDCardPath() + "/downTemp/");
                    current = 0;
                    if (downAgain()) {
                        downRecoderFile();
                    }
                    super.onFailure(errorNo, strMsg);
                }
            });
        }
    }

    private void goToNext() {
        intent = new Intent();
        engWordDataBean.setAudio(savePath);
        if (current == musicNum - 1) {
            current = 0;
            downFailures = 0;

            // Study is tested in its own if and read or write in a second chain; the three values
            // exclude each other, so at most one screen opens.
            if (wordType.equals("study")) {
                intent.setClass(this, EngWordStudyActivity.class);
                intent.putExtra("bean", engWordDataResult);
                startActivity(intent);
            }

            if (wordType.equals("read")) {
                //读单词
                intent.setClass(this, EngWordSeclectActivity_having.class);
                intent.putExtra("bean", engWordDataResult);
                intent.putExtra("classStr", "read");
                intent.putExtra("flag", flag);
                startActivity(intent);
            } else if (wordType.equals("write")) {
                //写单词
                intent.setClass(this, EngWordSeclectActivity_having.class);
                intent.putExtra("bean", engWordDataResult);
                intent.putExtra("classStr", "write");
                intent.putExtra("flag", flag);
                startActivity(intent);
            }

            LoadingUtil.dismissDialog();
        } else {
            current++;
            downRecoderFile();
        }
    }

    /**
     * 获取情景对话的角色和句子数据
     *
     * @param url
     */
    public void getDialogRoles(String url, String type) {
        // Dismissed by onFail, by the finished-task branch, by goToNextTwo after the last file, or
        // by downAgain.
        LoadingUtil.showDialog(MainActivity2.this);
        try {
            JSONObject params = new JSONObject();
            // Homework dialog sends the task parameters and saves them under qjdh_cid and qjdh_id;
            // self-study sends cid only.
            if ("test".equals(type)) {
                params.put("task_id", detail_id);
                params.put("cid", cid_work);
                params.put("type_id", type_id);
                PreferencesManager.getInstance().putString("qjdh_cid", cid_work);
                PreferencesManager.getInstance().putString("qjdh_id", detail_id);
            } else {
                params.put("cid", cid);
            }

            ServerRequest.getEngChapterDialogRoles(MainActivity2.this, url, params.toString(), new ServerRequest.Callback() {
                @Override
                public void onSuccess(Object object) {
                    engChapterDialogRulesResult = (EngChapterDialogRulesResult) object;
                    Log.e("MainActivity2", "情景对话状态值：" + engChapterDialogRulesResult.getData().getStatus());
                    //作业过程查询结果
                    if (engChapterDialogRulesResult.getData().getStatus().equals("1")) {
                        Message msg = new Message();
                        msg.what = GETQJDHRESULT;
                        mHandler.sendMessage(msg);
                        LoadingUtil.dismissDialog();
                    } else {
                        // cid and detail_id returned by the server are stored under keys separate
                        // from the qjdh_ ones saved from the command.
                        String cid_qjdh = engChapterDialogRulesResult.getData().getCid();
                        String detail_id_qjdh = engChapterDialogRulesResult.getData().getDetail_id();
                        PreferencesManager.getInstance().putString("cid_qjdh", cid_qjdh);
                        PreferencesManager.getInstance().putString("detail_id_qjdh", detail_id_qjdh);
                        EngChapterDialogRules engChapterDialogRules = engChapterDialogRulesResult.getData();
                        ArrayList<EngChapterDialogRuleBean> rulesList = engChapterDialogRules.getRoles();
                        engChapterDialogDataBeans = engChapterDialogRules.getSentences();
                        //为每句对话补上所属角色的英文名和动图
                        for (int i = 0; i < engChapterDialogDataBeans.size(); i++) {
                            EngChapterDialogDataBean dataBean = engChapterDialogDataBeans.get(i);
                            for (int j = 0; j < rulesList.size(); j++) {
                                EngChapterDialogRuleBean ruleBean = rulesList.get(j);
                                if (dataBean.getRole_id().equals(ruleBean.getId())) {
                                    dataBean.setName_en(ruleBean.getName_en());
                                    dataBean.setGif_2(ruleBean.getGif_2());
                                    break;
                                }
                            }
                        }
                        musicNum = engChapterDialogDataBeans.size();
                        downDialogMusic();
                    }
                }

                @Override
                public void onFail(String result) {
                    Log.e("MainActivity2", "情景对话请求数据失败");
                    LoadingUtil.dismissDialog();
                }
            }, true, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void downDialogMusic() {
        Log.e("MainActivity2", "开始下载情景对话");
        // Same naming and retry rules as downMusic, but on success .tmp files are swept from
        // downTemp before the chain moves on.
        engChapterDialogDataBean = engChapterDialogDataBeans.get(current);
        String temp[] = engChapterDialogDataBean.getAudio().split("/");
        savePath = FileUtils.getSDCardPath() + "/downTemp/" + temp[temp.length - 1];
        kjHttp.download(savePath, engChapterDialogDataBean.getAudio(), new HttpCallBack() {
            @Override
            public void onSuccess(byte[] t) {
                super.onSuccess(t);
                Log.e("MainActivity2", "下载成功" + current);
                deleteTemp(FileUtils.getSDCardPath() + "/downTemp/");
                goToNextTwo();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                Log.e("MainActivity2", "下载失败" + current + strMsg + errorNo);
                deleteTemp(FileUtils.getSDCardPath() + "/downTemp/");
                current = 0;
                if (downAgain()) {
                    downDialogMusic();
                }
                super.onFailure(errorNo, strMsg);
            }
        });
    }

    public void goToNextTwo() {
        engChapterDialogDataBean.setAudio(savePath);
        if (current == musicNum - 1) {
            current = 0;
            downFailures = 0;
            // The result bean, flag and the server's detail_id travel to the role choice screen in
            // one Bundle.
            Intent intent = new Intent(MainActivity2.this, EngchapterChoiceRuleActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("engChapterDialogRulesResult", engChapterDialogRulesResult);
            mBundle.putInt("flag", flag);
            mBundle.putString("detail_id", engChapterDialogRulesResult.getData().getDetail_id());
            intent.putExtras(mBundle);
            LoadingUtil.dismissDialog();
            startActivity(intent);
        } else {
            current++;
            downDialogMusic();
        }
    }

    /**
     * 删除目录下未下载完成的临时文件
     */
    public void deleteTemp(String temp) {
        File file = new File(temp);
        // Only files ending in .tmp directly inside the folder are deleted, so finished downloads
        // stay for reuse; a path that is not a directory is only logged.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                File secFile = files[i];
                String name = secFile.getName();
                Log.e("MainActivity2", "tempName:" + name);
                if (name.endsWith(".tmp")) {
                    secFile.delete();
                }
            }
        } else {
            Log.e("MainActivity2", "deleteTemp:删除失败");
        }
    }

    /**
     * 退出登录并回到登录页
     */
    private void checkOut() {
        // Clears the login state in preferences, then opens WebActivity as a new, cleared task so
        // back cannot return here, and finishes this activity.
        PreferencesManager.getInstance().putString("isExist", "0");
        PreferencesManager.getInstance().putString("user_id", "0");
        PreferencesManager.getInstance().putString("sessionid", "");
        PreferencesManager.getInstance().putString("tea_name", "");
        PreferencesManager.getInstance().putBoolean("bindDevice", false);
        PreferencesManager.getInstance().putString("sub_id", "");
        Intent i = new Intent(this, WebActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }


    //开启录音
    AIRecorder.Callback recorderCallback = new AIRecorder.Callback() {
        // onStarted builds the JSON request for the engine: cloud scoring, mono 16-bit 16 kHz WAV,
        // core type cn.word.score, chivoxPinYin as the reference text, rank 100, and the stored
        // user_id. It passes a 64-byte id buffer and the result callback.
        @Override
        public void onStarted() {
            Log.e("MainActivity2", "onStarted");
            byte[] id = new byte[64];
            String id1 = PreferencesManager.getInstance().getString("user_id", "");
            String param = "{\"coreProvideType\": \"cloud\", \"app\": {\"userId\": \"" + id1 + "\"}, \"audio\": {\"audioType\": \"wav\", \"channel\": 1, \"sampleBytes\": 2, \"sampleRate\": 16000}, \"request\": {\"coreType\": \"cn.word.score\", \"attachAudioUrl\": 1,\"refText\": \"" + chivoxPinYin + "\", \"rank\": 100}}";
            Log.e("MainActivity2", "param:" + param);
            AIEngine.aiengine_start(aiEngineUtils.engine, param, id, callback, MainActivity2.this);
        }

        @Override
        public void onStopped() {
            Log.e("MainActivity2", "onStopped");
            // Stopping the recorder ends the engine session, after which the engine delivers its
            // result to callback.
            AIEngine.aiengine_stop(aiEngineUtils.engine);
        }

        @Override
        public void onData(byte[] buffer, int size) {
            Log.e("MainActivity2", "onData");
            // Each recorded buffer is passed straight on to the engine.
            AIEngine.aiengine_feed(aiEngineUtils.engine, buffer, size);
        }
    };

    //errId:60015  证书过期，请安装最新版客户端！
    private AIEngine.aiengine_callback callback = new AIEngine.aiengine_callback() {
        // Handles only JSON messages and returns 0 for every message. Text containing errId gets a
        // toast, with 60015 getting its own message. Otherwise the recorder is stopped if still
        // running, overall and each detail's char and score are parsed into beans, and overall is
        // sent to the page through reciveWord. A parse failure, such as a missing audioUrl, shows
        // a toast and tells the page nothing.
        @Override
        public int run(byte[] id, int type, byte[] data, int size) {
            if (type == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
                // Decodes the first size bytes with the platform charset and trims them.
                final String result = new String(data, 0, size).trim();
                Log.e("MainActivity2", "result:" + result);
                if (result.contains("errId")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("Engine", "result:" + "error");
                            if (result.contains("60015")) {
                                showToastCenter("证书过期，请安装最新版客户端！");
                            } else {
                                showToastCenter("识别错误，请重试");
                            }
                        }
                    });

                } else {
                    if (aiEngineUtils.recorder.isRunning()) {
                        aiEngineUtils.recorder.stop();
                    }
                    final ChiVoxAllResultBean allResultBean = new ChiVoxAllResultBean();
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONObject jsonResult = json.getJSONObject("result");
                        JSONArray jsonArray = jsonResult.getJSONArray("details");
                        allResultBean.setAudioUrl(json.getString("audioUrl"));
                        ChiVoxScoreResultBean allScoreResult = new ChiVoxScoreResultBean();

                        allScoreResult.setOverall(jsonResult.getString("overall"));
                        ArrayList<ChiVoxScoreBean> list = new ArrayList<ChiVoxScoreBean>();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject object = jsonArray.getJSONObject(i);
                            ChiVoxScoreBean bean = new ChiVoxScoreBean();
                            bean.setCharS(object.getString("char"));
                            bean.setScore(object.getString("score"));
                            list.add(bean);
                        }
                        allScoreResult.setDetails(list);
                        allResultBean.setResult(allScoreResult);
                    } catch (Exception e) {
                        Log.e("MainActivity2", "exception:结果转换异常");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToastCenter("识别错误，请重试");
                            }
                        });
                        return 0;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            chivoxScore = allResultBean.getResult().getOverall();
                            webview.load("javascript:reciveWord('" + chivoxScore + "');", null);

                            Log.e("MainActivity2", "得分结果" + chivoxScore);
                        }
                    });
                }
            }
            return 0;
        }
    };
    /**
     * Set by ys_convert before recording begins; empty until then.
     */
    private String chivoxPinYin = "";


    /**
     * 开始录音的权限
     */
    private void startRecord() {
        // IOException from MP3Recorder.start is only logged, and the page is not told.
        try {
            //检测录音权限
            if (PermUtils.checkMicPermission(this)) {
                mRecorder.start();

            } else {
                PopUtils.showMICPopwindow(this);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void pauseRecord() {
        // Stops the recorder without slicing or upload.
        mRecorder.stop();
    }

    /**
     * 停止录音
     */
    private void stopRecord() {
        //关闭录音并返回文件
        mRecorder.stop();
        // splitMp3 runs to completion first, because diGui uploads the slices it leaves on disk.
        splitMp3();

        // Without the internet permission, or without a connection, the pop-up offers a retry
        // instead of starting the upload.
        if (!PermUtils.checkInternetPermission(this)) {
            showPopWindow(1);
        } else {
            //开始上传
            if (NetworkStatueUtil.isConnectInternet(this)) {
                uploadRecord();
            } else {
                showPopWindow(1);
            }
        }

    }

    /**
     * Shows the no-network layout when offline and the permission layout otherwise. Confirming
     * dismisses the pop-up and retries: flog 1 uploads the recording, any other value uploads the
     * photo at pic_Path.
     */
    private void showPopWindow(final int flog) {

        View convertview;
        if (!NetworkStatueUtil.isConnectInternet(this)) {
            convertview = View.inflate(this, R.layout.pop_netbad, null);
        } else {
            convertview = View.inflate(this, R.layout.pop_netperm, null);
        }
        TextView tv_confirm = (TextView) convertview.findViewById(R.id.tv_confirm);
        final PopupWindow checkOutWindow = new PopupWindow(convertview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        checkOutWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        checkOutWindow.showAtLocation(tv_confirm, Gravity.CENTER, 0, 0);
        checkOutWindow.setAnimationStyle(R.style.popwindow_anim_style);
        checkOutWindow.update();

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkOutWindow.dismiss();
                if (flog == 1) {
                    uploadRecord();
                } else {
                    try {
                        uploadMyFile(new File(pic_Path));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    // 按规定大小切割mp3文件
    public void splitMp3() {
        // Recursive: each call copies one slice of file_size bytes (default 1048576) from offset
        // (sliceIndex-1)*size into /sdcard/<sliceIndex>.mp3 and calls itself until read returns
        // -1. Example: a 2.5 MB recording gives 1.mp3, 2.mp3 and a half-size 3.mp3, and leaves
        // sliceIndex at 4. An exception ends slicing where it occurred.
        File file1 = new File("/sdcard/" + sliceIndex + ".mp3");
        Log.e("MainActivity2", "创建文件" + sliceIndex);
        int size = PreferencesManager.getInstance().getInt("file_size", 1048576);
        byte[] temp = new byte[size];
        try {
            RandomAccessFile raf = new RandomAccessFile("/sdcard/recorder.mp3", "rw");
            //文件指针移动
            raf.seek((sliceIndex - 1) * size);
            //获取实际大小，返回-1 表示文件内容结束
            int len = raf.read(temp);
            if (len == -1) {
                Log.e("MainActivity2", "切片结束");
                raf.close();
            } else {
                FileOutputStream fos = new FileOutputStream(file1);
                fos.write(temp, 0, len);
                raf.close();
                fos.close();
                sliceIndex++;
                splitMp3();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    // 分片上传录音文件
    private void uploadRecord() {
        // A new client with 10-second connect, read and write timeouts is built for each run.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)//设置超时时间
                .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                .build();
        diGui();
    }

    // 递归逐片上传录音文件
    private void diGui() {
        Log.e("MainActivity2", "sliceIndex:" + (sliceIndex - 1));
        Log.e("MainActivity2", "uploadIndex:" + uploadIndex);
        // Uploads slices 1 to sliceIndex-1 one at a time, starting the next only after the
        // previous response; with no slices (sliceIndex 1) nothing is sent.
        if (uploadIndex <= sliceIndex - 1) {
            final File file1 = new File("/sdcard/" + uploadIndex + ".mp3");
            Log.e("MainActivity2", "上传文件" + uploadIndex);
            MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);

            if (file1 != null) {
                // MediaType.parse() 里面是上传的文件类型。
                RequestBody body = RequestBody.create(MediaType.parse("audio/mp3"), file1);
                String filename = file1.getName();
                // Each part carries upType record, the slice's lastModified, total slice count,
                // 1-based index and file name, plus the bytes as data.
                requestBody.addFormDataPart("upType", "record");
                requestBody.addFormDataPart("lastModified", String.valueOf(file1.lastModified()));
                requestBody.addFormDataPart("total", String.valueOf(sliceIndex - 1));
                requestBody.addFormDataPart("index", String.valueOf(uploadIndex));
                requestBody.addFormDataPart("fileName", filename);
                // 参数分别为， 请求key ，文件名称 ， RequestBody
                requestBody.addFormDataPart("data", filename, body);
            }

            Request request = new Request.Builder()
                    .url(ty_BaseUrl + "/block_upload/")
                    .post(requestBody.build())
                    .tag(MainActivity2.this)
                    .build();
            final Call call = mOkHttpClient.newCall(request);
            call.enqueue(new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("MainActivity2", "上传失败");
                            // On failure every slice file from 0.mp3 to the last index is deleted,
                            // both counters go back to 1, and the page receives 'error'.
                            for (int a = 0; a < sliceIndex; a++) {
                                File file = new File("/sdcard/" + a + ".mp3");
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            sliceIndex = 1;
                            uploadIndex = 1;
                            webview.load("javascript:reciveUpload('" + "error" + "');", null);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) throws IOException {
                    // Incremented on the OkHttp callback thread before parsing, so the next diGui
                    // call, posted to the UI thread, picks the following slice.
                    uploadIndex++;
                    final String result = response.body().string();
                    Log.e("MainActivity2", "result" + result);

                    //解析json
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The code treats a non-empty url as the end of the upload: the last slice
                        // and all others are deleted, the counters reset, and "/" plus the url
                        // goes to the page. An empty url sends the next slice.
                        if (!jsonObject.optString("url").isEmpty()) {

                            String mes = jsonObject.optString("url");
                            final String finalMes = "/" + mes;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    file1.delete();
                                    Log.e("MainActivity2", "全部文件上传完成,删除最后一片");

                                    for (int a = 0; a < sliceIndex; a++) {
                                        File file = new File("/sdcard/" + a + ".mp3");
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    }
                                    sliceIndex = 1;
                                    uploadIndex = 1;
                                    webview.load("javascript:reciveUpload('" + finalMes + "');", null);
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    file1.delete();
                                    Log.e("MainActivity2", "文件上传完成，删除");
                                    //调用递归函数
                                    diGui();
                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not JSON takes the failure path, with the same cleanup
                        // and an 'error' reply.
                        onFailure(call, new IOException(e));
                    }

                }
            });
        }
    }

    /**
     * 初始化KJ请求
     */
    private void initKjHttp() {
        // 实例化网络请求
        kjHttp = new KJHttp();
        HttpConfig config = new HttpConfig();
        // 设置本地缓存
        File folder = FileUtils.getSaveFolder("KJLibrary/cache");
        config.mCache = new DiskCache(folder, 2);
        kjHttp.setConfig(config);
    }

    //判断是否安装支付宝
    public static boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                uri);
        final ComponentName componentName = intent.resolveActivity(context
                .getPackageManager());
        return componentName != null;
    }

    private void loadUrl(String url) {
        // Offline, nothing is loaded: after 2000 ms the loading pop-up is hidden and the failure
        // layout shown.
        if (!NetworkStatueUtil.isConnectInternet(MainActivity2.this)) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadUtils2.disPopWindow();
                    fail_layout.setVisibility(View.VISIBLE);
                }
            }, 2000);

        } else {
            PreferencesManager.getInstance().getString("sessionid", "");

            webview.load(url, null);
            // Consuming long presses suppresses the view's default long-press handling.
            webview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });
            webview.setResourceClient(new XWalkResourceClient(webview) {
                @Override
                public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                    boolean overrideUrlLoading;
                    Log.e("888888888888", "url: " + url);
                    if (url.contains("alipays://platformapi")) {

                        boolean visit = checkAliPayInstalled(MainActivity2.this);
                        if (visit) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            startActivity(intent);
                        }
                        webview.stopLoading();
                        overrideUrlLoading = false;
                    } else if (url.contains("weixin://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                        webview.stopLoading();
                        overrideUrlLoading = false;
                    } else {
                        overrideUrlLoading = super.shouldOverrideUrlLoading(view, url);
                    }

                    return overrideUrlLoading;
                }

                @Override
                public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedLoadError(view, errorCode, description, failingUrl);
                    // The failing URL is kept, and 2000 ms later the loading pop-up is hidden and
                    // the failure layout shown.
                    urlToReload = failingUrl;

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            LoadUtils2.disPopWindow();
                            fail_layout.setVisibility(View.VISIBLE);
                        }

                    }, 2000);

                }

                @Override
                public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
                    Log.e("MainActivity2", error.toString());
                    super.onReceivedSslError(view, callback, error);
                }

                @Override
                public void onLoadStarted(XWalkView view, String url) {
                    super.onLoadStarted(view, url);
                    // The history object is fetched again at every load start, so onKeyDown reads
                    // the current one.
                    xWalkNavigationHistory = webview.getNavigationHistory();
                }

                @Override
                public void onLoadFinished(XWalkView view, String url) {
                    super.onLoadFinished(view, url);
                    // A load that finishes while online hides the failure layout; one that
                    // finishes offline shows it after 2000 ms.
                    if (NetworkStatueUtil.isConnectInternet(MainActivity2.this)) {
                        fail_layout.setVisibility(View.GONE);
                    } else {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                LoadUtils2.disPopWindow();
                                fail_layout.setVisibility(View.VISIBLE);
                            }

                        }, 2000);

                    }
                }
            });

        }

    }

    /**
     * 安装或更新后首次启动时清除网页缓存
     */
    private void versionCheck() {
        // The stored default 0 differs from any real version code, so a first launch also clears
        // the cache; this must run after initView, which assigns webview.
        if (PreferencesManager.getInstance().getInt("version", 0) != Tools.getAppVersionCode(this)) {
            webview.clearCache(true);
        }
    }

    private boolean isExit = false;

    /**
     * 双击退出
     */
    private void exitBy2Click() {
        // The first press sets isExit and clears it 2000 ms later; a second press within that
        // window finishes the activity.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. While disabled by ys_enable it does nothing; with isHome it
        // clears history and reloads home; otherwise it acts only at history index 0, where it
        // starts the double-press exit. Other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (!isBackEnable) return true;
            if (isHome) {
                xWalkNavigationHistory.clear();

                webview.load(BaseUrl + "/" + "?tbkt_token=" + PreferencesManager.getInstance().getString("sessionid", "") + "&t=" + System.currentTimeMillis() + "&platform=" + 4 + "&version=" + Tools.getAppVersion(this), null);
                isHome = false;
            } else {
                historyIndex = xWalkNavigationHistory.getCurrentIndex();
                if (historyIndex == 0) {
                    //退回到0
                    exitBy2Click(); //调用双击退出函数
                }
            }

            return true;
        }


        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /**
         *处理二维码扫描结果
         */
        if (resultCode == RESULT_OK && requestCode == 0) {
            //处理扫描结果（在界面上显示）
            MobclickAgent.onEvent(this,"stu_xcp");
            Bundle bundle = data.getExtras();

            String scanResult = bundle.getString("result");
            String xcp_String = bundle.getString("xcp_String");


            if (!TextUtils.isEmpty(xcp_String) && xcp_String.equals("xcp")) {

                String xcpUrl = apixcp_url + "/" + "?tbkt_token=" + PreferencesManager.getInstance().getString("sessionid", "") + "&t=" + System.currentTimeMillis();
                initWebView(webview, xcpUrl);

            } else {
                // Scanned text must be an http or https URL on the stored qr site; otherwise the
                // SCAN message shows the invalid-code toast.
                String qr = PreferencesManager.getInstance().getString("qr", "edu.example");
                Log.e("MainActivity2", "scanResult:" + scanResult);
                if (isQrSiteUrl(scanResult, qr)) {
                    //正常的图片或者索引进入此处
                    if (scanResult.contains("?")) {
                        scanUrl = scanResult + "&tbkt_token=" + PreferencesManager.getInstance().getString("sessionid", "") + "&platfrom_id=" + 4 + "&system_name=1";
                    } else {
                        scanUrl = scanResult + "?tbkt_token=" + PreferencesManager.getInstance().getString("sessionid", "") + "&platfrom_id=" + 4 + "&system_name=1";
                    }

                    Log.e("MainActivity2", "initWebView:" + scanUrl);
                    initWebView(webview, scanUrl);
                } else {
                    //不正常的图片进入此处
                    handler.sendEmptyMessage(SCAN);
                }

            }
        }

        // A CAMERA result with data carries the photo path; it is uploaded at once when online
        // with the internet permission, otherwise the pop-up offers a retry with flog 2.
        if (requestCode == CAMERA && data != null) {
            pic_Path = data.getStringExtra("path");
            //上传到服务器返回相对路径

            Log.e("拍照交作业路径", pic_Path);
            try {
                if (!PermUtils.checkInternetPermission(this)) {
                    showPopWindow(2);
                } else {
                    if (!NetworkStatueUtil.isConnectInternet(MainActivity2.this)) {
                        showPopWindow(2);
                    } else {
                        uploadMyFile(new File(pic_Path));
                    }
                }


            } catch (JSONException e1) {
                Log.e("MainActivity2", "拍照e.getMessage()：" + e1.getMessage());
                e1.printStackTrace();
            }
        }


        // Forwarded so the view and UMShareAPI see every result, including the ones handled above.
        if (webview != null) {
            webview.onActivityResult(requestCode, resultCode, data);
        }

        UMShareAPI.get(MainActivity2.this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 判断扫描结果是否为二维码站点（或其子域名）下的http(s)地址
     */
    private static boolean isQrSiteUrl(String scanResult, String qr) {
        // Accepts only http or https URLs whose host is the stored site or a subdomain of it,
        // optionally followed by the site's path prefix. An empty qr matches nothing.
        if (TextUtils.isEmpty(qr)) {
            return false;
        }
        Uri uri = Uri.parse(scanResult);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || scheme == null
                || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        // Any scheme in the stored value is dropped and both sides are compared in lower case.
        String expected = qr.toLowerCase();
        int schemeEnd = expected.indexOf("://");
        if (schemeEnd >= 0) {
            expected = expected.substring(schemeEnd + 3);
        }
        host = host.toLowerCase();
        // The port is not part of getHost, so it plays no part in matching.
        String hostAndPath = host + (uri.getPath() == null ? "" : uri.getPath());
        int start = 0;
        // Tries the host from each dot onward. Example with qr "h.t": "m.h.t/p" fails at start 0,
        // then at start 2 "h.t/p" matches because '/' follows. "xh.t" never matches, and "h.tx"
        // fails because 'x' follows the match.
        while (true) {
            String candidate = hostAndPath.substring(start);
            if (candidate.startsWith(expected) && (candidate.length() == expected.length()
                    || expected.endsWith("/") || candidate.charAt(expected.length()) == '/')) {
                return true;
            }
            int dot = hostAndPath.indexOf('.', start);
            // Dots inside the path are not used as starting points, so a match must begin within
            // the host.
            if (dot < 0 || dot >= host.length()) {
                return false;
            }
            start = dot + 1;
        }
    }

    //上传拍照图片
    private void uploadMyFile(File file) throws JSONException {
        // Sends the file as a raw octet-stream body to the upload_url preference with "portrait"
        // appended; failure shows the TOAST message.
        final OkHttpClient client = new OkHttpClient();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);


        String url = PreferencesManager.getInstance().getString("upload_url", "") + "portrait";
        Log.e("MainActivity2", "upload_url:" + url);

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("MainActivity2", "onFailure");
                toastMessage = "上传失败";
                handler.sendEmptyMessage(TOAST);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("MainActivity2", "onResponse");
                // upLoadDataToServer calls execute, which blocks, so it runs on a new thread; any
                // exception there, including a bad body, ends in the failure toast.
                final ResultBean2 bean = ResultBeanObject.getResultBean2(response.body().string());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //返回相对地址
                        Log.e("MainActivity2", "将文件上传之后保存的路径:" + bean.file_url);
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    upLoadDataToServer(bean.file_url, paper_id);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    toastMessage = "上传失败";
                                    handler.sendEmptyMessage(TOAST);
                                }
                            }
                        }.start();
                    }
                });
            }
        });
    }

    private void upLoadDataToServer(String photo, String test_id) throws IOException {
        final OkHttpClient client = new OkHttpClient();

        // Sends the stored file URL and paper_id as a form, with the session token as a tbkt_token
        // cookie.
        String url = apixcp + "/xcp/stu/post/test/photo";

        Log.e("MainActivity2", "拍照上传url:" + url);

        RequestBody formBody = new FormBody.Builder()
                .add("photo", photo)
                .add("paper_id", test_id)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .addHeader("Cookie", "tbkt_token=" + PreferencesManager.getInstance().getString("sessionid", ""))
                .build();

        Response response = client.newCall(request).execute();

        String response_string = response.body().string();

        // The body is read and parsed before the status check; a non-success code closes the
        // dialog and throws, and the caller then shows the failure toast.
        CamerBean camerBean = gson.fromJson(response_string, CamerBean.class);

        if (!response.isSuccessful()) {
            handler.sendEmptyMessage(CLOSE);
            throw new IOException("Unexpected code " + response);
        }

        // A "fail" response shows the server's message, and anything else shows success; either
        // way the dialog closes and the paper's task/parent page is loaded.
        if (camerBean.getResponse().equals("fail")) {
            toastMessage = camerBean.getMessage();
            handler.sendEmptyMessage(TOAST);
        } else {
            toastMessage = "上传成功";
            handler.sendEmptyMessage(TOAST);
        }


        handler.sendEmptyMessage(CLOSE);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webview.load(apixcp_url + "/" + "task/parent/" + paper_id + "?tbkt_token=" + PreferencesManager.getInstance().getString("sessionid", ""), null);
            }
        });

    }


    /**
     * Compresses the Bitmap argument as JPEG at quality 80 into the revoeye folder on external
     * storage; mkdir creates only that last folder level.
     */
    public File saveFile(Bitmap bm, String fileName) throws IOException {

        String path = Environment.getExternalStorageDirectory().getPath() + "/revoeye/";
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(path + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
        return myCaptureFile;
    }

    //权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results under PERMISSON_REQUESTCODE are ignored; the rest go to PermissionsManager,
        // whose listeners run the onGranted and onDenied callbacks.
        switch (requestCode) {
            case PERMISSON_REQUESTCODE:

                break;

            default:
                PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
                break;
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops PlayUtils' raw sound, pauses the view's timers and, during a game, sends
        // gameStatus to the page's receive().
        PlayUtils.stopRaw();
        Log.e("MainActivity2", "isListener:" + isListener);

        if (webview != null) {

            webview.pauseTimers();
            if (isListener) {
                webview.load("javascript:receive('" + gameStatus + "');", null);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("MainActivity2", "isListFlush:" + isListFlush);
        if (webview != null) {
            // Timers paused in onPause are resumed, and onShow is called on the view.
            webview.resumeTimers();
            webview.onShow();
            if (isListFlush) {

            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webview != null) {
            // Releases the view, restores the back key flag and recycles the speech engine set up
            // in requestAllPermissions.
            webview.onDestroy();
        }
        isBackEnable = true;
        SkEgnManager.getInstance(this).recycle();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retrying re-runs initView, which rebuilds the start URL and loads it again.
            case R.id.reload_btn:
                initView();
                break;
        }

    }

    /**
     * 通过友盟分享网页
     */
    private void ShareWeb(String webUrl) {
        //分享图标
        UMImage thumb = new UMImage(this, R.mipmap.app_logo);
        //分享地址
        UMWeb web = new UMWeb(webUrl);
        // The description is the title from the last ys_share command (default set on the field),
        // while the heading stays fixed; the sheet offers the four SHARE_MEDIA platforms listed.
        web.setThumb(thumb);
        //分享描述
        web.setDescription(title);
        //分享的标题
        web.setTitle("同步课堂");
        new ShareAction(MainActivity2.this)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setCallback(umShareListener).open();
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Only a successful share calls the page's shareover(); errors and cancels just show a
            // toast.
            Toast.makeText(MainActivity2.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
            webview.load("javascript:shareover();",null);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MainActivity2.this, platform + " 分享失败了", Toast.LENGTH_SHORT).show();

            if (t != null) {
                Log.e("MainActivity2", "t.getMessage():" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MainActivity2.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Static hook for other screens to reload the shared view.
     */
    public static void loadFlush() {
        Log.e("MainActivity2", "loadFlush");
        webview.reload(0);
    }

}
