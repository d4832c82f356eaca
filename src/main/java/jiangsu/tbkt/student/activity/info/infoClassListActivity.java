/*
 * Shows the classes received from the previous screen and lets the user tick at most one of them,
 * then sends a join request for that class. The class list arrives as the serializable extra
 * "bean" and is copied into classBeen, which both initList and ListAdapter read. Two fields hold
 * the selection state: isSelected maps each row position to its checked state, and beSelectedData
 * holds the chosen ClassBean, or nothing. The check box listener in ListAdapter writes that state,
 * and onClick reads it. The join call is asynchronous. On an "ok" result it opens MainActivity2;
 * otherwise it shows the server's message.
 */
package jiangsu.tbkt.student.activity.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jiangsu.tbkt.student.R;
import jiangsu.tbkt.student.activity.BaseActivity;
import jiangsu.tbkt.student.activity.MainActivity2;
import jiangsu.tbkt.student.application.PreferencesManager;
import jiangsu.tbkt.student.bean.ResultBean;
import jiangsu.tbkt.student.bean.newBean.ClassBean;
import jiangsu.tbkt.student.bean.newBean.ClassListBean;
import jiangsu.tbkt.student.object.ResultBeanObject;
import jiangsu.tbkt.student.utils.MyToastUtils;
import jiangsu.tbkt.student.utils.Tools;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

// 班级列表
public class infoClassListActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private Button add_class_btn;
    // 返回上一界面
    private ImageView top_btnback;
    // 标题
    private TextView top_infotxt;

    // 选中的班级数据
    private List beSelectedData = new ArrayList();
    // 设置点中项
    private Map<Integer, Boolean> isSelected;

    // 选中项id查询
    private int selectedClassId;
    // 用来接收班级列表每项的信息
    private ClassListBean classBeanList = new ClassListBean();
    /**
     * Starts as an empty list but is replaced by initClassBeanData with the bean's data list,
     * which may be null; initList returns early in that case and no adapter is set.
     */
    private List<ClassBean> classBeen = new ArrayList<ClassBean>();
    ListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_classlist);
        // The order matters: initView must find listView before initList uses it, and
        // initClassBeanData must fill classBeen before initList reads it.
        initView();
        initClassBeanData();
        initList();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.class_lv);
        top_infotxt = (TextView) findViewById(R.id.top_infotxt);
        // 设置标题
        top_infotxt.setText("加入班级");
        add_class_btn = (Button) findViewById(R.id.add_class_btn);
        top_btnback = (ImageView) findViewById(R.id.top_btnback);
        add_class_btn.setBackgroundDrawable(Tools.newSelector(this,
                R.drawable.shape_button_press, R.drawable.shape_button_normal,
                R.drawable.shape_button_normal, R.drawable.shape_button_press));
        add_class_btn.setOnClickListener(this);
        top_btnback.setOnClickListener(this);
    }

    /**
     * Reads the ClassListBean that info_2_Activity put under the "bean" key.
     */
    private void initClassBeanData() {
        // 获取数据并传递到list里
        classBeanList = (ClassListBean) getIntent()
                .getExtras().getSerializable("bean");
        // 班级列表-List数据
        classBeen = classBeanList.getData();
    }

    /**
     * Builds one false entry per row before the adapter exists, because getView and the check box
     * listener look up isSelected by position. For example, three classes give {0:false, 1:false,
     * 2:false}. With no classes, no adapter is set, so the join button can only show the "select a
     * class" toast.
     */
    void initList() {
        if (classBeen == null || classBeen.size() == 0)
            return;
        if (isSelected != null)
            isSelected = null;
        isSelected = new HashMap<Integer, Boolean>();
        // 初始化设置list集合值为false
        for (int i = 0; i < classBeen.size(); i++)
            isSelected.put(i, false);
        // 清空选中集合数据
        if (beSelectedData.size() > 0)
            beSelectedData.clear();
        // 设置adapter
        adapter = new ListAdapter(this, classBeen);
        listView.setAdapter(adapter);
        // 设置listView单选模式
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter.notifyDataSetChanged();
        // 设置listView点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps only log the class; the selection is driven by the check box listener
                // set in ListAdapter.getView.
                Log.i("map", classBeen.get(position).toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_btnback:
                finish();
                break;
            // beSelectedData holds at most one element, because the check box listener clears it
            // before adding, so element 0 is the one ticked class.
            case R.id.add_class_btn:
                if (beSelectedData.size() == 0) {
                    showToastCenter("请选择班级");
                } else {
                    joinClass((ClassBean) beSelectedData.get(0));
                }
                break;
        }
    }

    /**
     * 加入选中的班级
     */
    private void joinClass(ClassBean classBean) {
        // The body carries the selected class id and the name that info_1_Activity stored under
        // "infousername". A JSONException here leaves the JSON partly filled, and the request is
        // still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("class_id", classBean.getId());
            json.put("name", PreferencesManager.getInstance().getString("infousername", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        // The session id stored under "sessionid" goes in as the tbkt_token cookie, and the host
        // is the BASE_URL shared with info_2_Activity.
        Request request = new Request.Builder()
                .addHeader("Cookie", "tbkt_token=" + PreferencesManager.getInstance().getString("sessionid", ""))
                .url(info_2_Activity.BASE_URL + "/class/join")
                .post(requestBody)
                .build();
        // OkHttp runs both callbacks on a background thread, so any UI work is posted back with
        // runOnUiThread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only logged, so the user sees no message and stays on this
                // screen.
                Log.e("infoClassListActivity", "加入班级失败:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread before switching to the UI thread,
                // because reading it is network I/O and it can be read only once.
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ResultBean resultBean = ResultBeanObject.getResultBean(result);
                            // Success is the response field equal to "ok", ignoring case; anything
                            // else shows the server's message as a toast.
                            if (resultBean.getResponse().equalsIgnoreCase("ok")) {
                                startActivity(new Intent(infoClassListActivity.this, MainActivity2.class));
                            } else {
                                MyToastUtils.toastText(infoClassListActivity.this, resultBean.getMessage());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Caches a row's check box and label in the row view's tag, so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        CheckBox checkBox;
        TextView tv_sectionname;
    }

    /**
     * Reads and writes the outer activity's isSelected, beSelectedData and selectedClassId, so its
     * state lives in infoClassListActivity, not in the adapter.
     */
    class ListAdapter extends BaseAdapter {
        private Context context;
        private List<ClassBean> classBeen;
        private LayoutInflater inflater;

        public ListAdapter(Context context, List data) {
            this.context = context;
            this.classBeen = data;
            initLayoutInflater();
        }

        void initLayoutInflater() {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return classBeen.size();
        }

        @Override
        public Object getItem(int position) {
            return classBeen.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.classlistitem, null);
                holder = new ViewHolder();
                // checkBox为 classlistitem.xml里的 CheckBox ID
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.checkbox);
                // tv_sectionname为classlistitem.xml里的 TextView ID
                holder.tv_sectionname = (TextView) convertView
                        .findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 用来监听CheckBox是否选中状态
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 这里得到的是当前的状态
                    boolean currentState = isSelected.get(position);
                    // CheckBox反选
                    currentState = !currentState;
                    Iterator<Integer> it = isSelected.keySet().iterator();
                    while (it.hasNext()) {
                        isSelected.put(it.next(), false);
                    }
                    isSelected.put(position, currentState);
                    // 调用此方法才会刷新CheckBox
                    notifyDataSetChanged();

                    beSelectedData.clear();
                    if (currentState == true) {//如果选项被选，则添加到数组里
                        beSelectedData.add(classBeen.get(position));
                    }
                    // 获取点击项id查询
                    selectedClassId = classBeen.get(position).getId();
                    Log.e("idid", "" + selectedClassId);
                }
            });
            // 显示当前项的班级名称
            holder.tv_sectionname.setText(classBeen.get(position).getName());
            // 用来更新当前状态的
            holder.checkBox.setChecked(isSelected.get(position));

            return convertView;
        }
    }
}
