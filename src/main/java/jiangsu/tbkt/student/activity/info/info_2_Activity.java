/*
 * Collects a teacher's phone number, checks that it is 11 digits, and posts it with the session
 * cookie to the class lookup endpoint. The response is parsed with Gson into a ClassListBean,
 * which is passed as the "bean" extra to infoClassListActivity. BASE_URL is static and read from
 * the "api" preference when the class loads, and infoClassListActivity builds its join URL from it
 * too. The HTTP client is created in onCreate before the button listener is attached, so a click
 * always finds it.
 */
package jiangsu.tbkt.student.activity.info;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jiangsu.tbkt.student.R;
import jiangsu.tbkt.student.activity.BaseActivity;
import jiangsu.tbkt.student.application.PreferencesManager;
import jiangsu.tbkt.student.bean.newBean.ClassListBean;
import jiangsu.tbkt.student.utils.MyToastUtils;
import jiangsu.tbkt.student.utils.NetworkStatueUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

// 完善信息-输入手机号
public class info_2_Activity extends BaseActivity {

    /**
     * Media type for the JSON request body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Because this is a static initializer, it runs once per class load: a later change to the
     * "api" preference is not seen until the class is loaded again.
     */
    public static String BASE_URL = PreferencesManager.getInstance().getString("api", "https://api.example");
    private EditText ed_info_2;
    private Button button_info_2;
    // 输入教师手机号
    private String infoteanumber;
    // okhttp客户端
    private OkHttpClient mHttpClient;

    // 存放该手机号对应的班级信息
    private ClassListBean classListBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_2);
        // initOkHttp runs first because the button handler set up in initView sends through
        // mHttpClient.
        initOkHttp();
        initView();
    }

    public void initOkHttp(){
        // Connect or read waits longer than 10 seconds end in onFailure, which shows the network
        // toast.
        mHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    private void initView() {
        ed_info_2 = (EditText) findViewById(R.id.ed_info_2);
        button_info_2 = (Button) findViewById(R.id.button_info_2);
        button_info_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取输入的教师手机号
                infoteanumber = ed_info_2.getText().toString();
                // 调用方法判断输入的手机号是否符合要求
                if (isValidPhone(infoteanumber)) {
                    // The only checked exception here comes from building the JSON body, and it is
                    // just printed.
                    try {
                        // 用获取到的手机号向服务器请求班级信息
                        postDataToServer(infoteanumber);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 方法：向服务器提取数据
     */
    private void postDataToServer(String infoteanumber) throws JSONException {
        //先检查网络
        if (!NetworkStatueUtil.isConnectInternet(this)) {
            // When offline, nothing is sent and the user sees the same toast as a failed request.
            MyToastUtils.toastText(this, "当前网络不可用，请检查网络设置");
            return;
        }
        // 服务器地址
        String url = BASE_URL + "/class/byphone";
        // 参数
        JSONObject json = new JSONObject();
        json.put("phone_number", infoteanumber);
        // The body is a single-field object, {"phone_number": "<the 11 digits entered>"}.
        RequestBody requestBody = RequestBody.create(JSON, String.valueOf(json));
        // tbkt_token
        String sessionid = PreferencesManager.getInstance().getString("sessionid", "");
        Request requestPost = new Request.Builder()
                .addHeader("Cookie", "tbkt_token=" + sessionid)
                .url(url)
                .post(requestBody)
                .build();
        // Callbacks arrive on OkHttp's background thread, so the failure toast is posted with
        // runOnUiThread.
        mHttpClient.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToastUtils.toastText(info_2_Activity.this, "当前网络不可用，请检查网络设置");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                // The body can be read only once. The parsed bean goes to infoClassListActivity
                // under "bean", so ClassListBean must be Serializable. A body that is not a
                // bean (an error page, or empty) is told like a failed request.
                try {
                    classListBean = gson.fromJson(response.body().string(), ClassListBean.class);
                } catch (JsonSyntaxException e) {
                    classListBean = null;
                }
                if (classListBean == null) {
                    // onFailure is reused so a bad body and a network error show the same message.
                    onFailure(call, new IOException("no class list"));
                    return;
                }
                Log.e("classListBean", classListBean.toString());

                // 将班级列表对象传到下个activity
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // 加入序列化数据
                bundle.putSerializable("bean", classListBean);
                intent.putExtras(bundle);
                intent.setClass(info_2_Activity.this, infoClassListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 方法：判断输入的手机号是否符合要求
     */
    private boolean isValidPhone(String phone) {

        // Accepts only when the input is exactly 11 digits. Returns true when it passes and false
        // after a toast.
        String regex = "^[\\d]{11}$";
        // A null or empty input is caught first and gets its own message. With the anchors, find
        // must match the whole string: 11 digits pass, while 10 or 12 digits, spaces or a leading
        // + fail.
        if (!TextUtils.isEmpty(phone)) {
            Pattern pat = Pattern.compile(regex);  //编译正则表达式
            Matcher mat = pat.matcher(phone);   //创建匹配器
            boolean isbool = mat.find();        //查找是否有匹配的内容
            if (!isbool) {
                showToastCenter("请输入正确的手机号");
                return false;
            }
            return true;
        } else {
            showToastCenter("手机号不能为空");
            return false;
        }
    }
}
