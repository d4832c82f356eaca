/*
 * Shows the publish screen for a recorded video: a thumbnail of the local file, a text field
 * limited to 50 characters, and a button that posts the text and the uploaded video url for
 * message_id. The thumbnail is built once in onCreate, and the local file is deleted right after.
 * Tapping iv_check hides the video row, which puts an empty string in place of the url in the
 * request. switchButton enables publishing whenever there is text or the video row is still shown.
 */
package jiangsu.tbkt.student.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import jiangsu.tbkt.student.R;
import jiangsu.tbkt.student.api.RequestServer;
import jiangsu.tbkt.student.utils.Constant;
import jiangsu.tbkt.student.utils.MyToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoSendActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;//返回
	private Button bt_confirm;//确定发布
	private String message_id;//活动id
	private EditText et_content;
	protected ImageView iv_video;//视频截图
	private ImageView iv_check;//取消发布视频
	protected RelativeLayout rl_video;
	private String str_text;
	private CharSequence temp;
	private int editStart;
	private int editEnd;
	private String paths;
    private String url;
	public Toast toast;
	protected String videoOnline;
	/**
	 * Sent as the "type" field of the publish request. It is protected, so subclasses can change
	 * it.
	 */
	protected int type = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_send);
		paths = getIntent().getStringExtra("path");
		videoOnline = getIntent().getStringExtra("videoOnline");
		message_id = getIntent().getStringExtra("message_id");
        url = getIntent().getStringExtra("url");
		initView();
		initListener();
		setImage();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		et_content = (EditText) findViewById(R.id.et_content);
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// Keeps the latest text so that afterTextChanged can measure it.
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				switchButton();

				editStart = et_content.getSelectionStart();
				editEnd = et_content.getSelectionEnd();

				str_text = et_content.getText().toString();

				String str = String.valueOf(temp).trim();

				// The limit is checked on the trimmed text. When the text is too long, the
				// character before the cursor is deleted and the text and cursor are set again;
				// for example, typing a 51st character at cursor 51 removes the range 50 to 51.
				if (str.length() > 50) {
					if (toast == null) {
						toast = Toast.makeText(VideoSendActivity.this, "字数不能超过50字", Toast.LENGTH_SHORT);
					} else {
						toast.setText("字数不能超过50字");
						toast.setDuration(Toast.LENGTH_SHORT);
					}
					toast.show();
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					et_content.setText(s);
					et_content.setSelection(tempSelection);
				}

			}
		});
		iv_video = (ImageView) findViewById(R.id.iv_video);
		iv_check = (ImageView) findViewById(R.id.iv_check);
		rl_video = (RelativeLayout) findViewById(R.id.rl_video);
	}

	private void initListener() {
		iv_back.setOnClickListener(this);
		iv_check.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
	}

	private void setImage() {
		if (!TextUtils.isEmpty(paths)){
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			media.setDataSource(paths);
			Bitmap bitmap = media.getFrameAtTime();
			try {
				media.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
			//缩略图边长 48dp
			int width = dip2px(48);
			int height = width;
			//"压缩"画面，剪切比较大的加载到内存中。
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			iv_video.setImageBitmap(bitmap);
			File file = new File(paths);
			// The local recording is deleted once the thumbnail exists; after this only
			// videoOnline refers to the video.
			file.delete();
		}
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 *
	 * @param dpValue
	 * @return
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.bt_confirm:
				sendMessage();
				break;
			case R.id.iv_check:
				rl_video.setVisibility(View.GONE);
				switchButton();
				break;
			default:
				break;
		}
	}

	private void sendMessage() {
		JSONObject params = new JSONObject();
		JSONArray urls = new JSONArray();
		// The url array always holds one element: the remote url if the video row is shown,
		// otherwise an empty string.
		if (rl_video.getVisibility() == View.VISIBLE) {
			urls.put(videoOnline);
		}else {
			urls.put("");
		}
		try {
			params.put("message_id", message_id);
			params.put("type", type);
			params.put("content", et_content.getText().toString().trim());
			params.put("url", urls);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("syw","params.toString():"+params.toString());
		RequestServer.getResultBean(this, Constant.huodongInterf, params.toString(), new RequestServer.Callback() {
			@Override
			public void onSuccess(Object object) {
				MyToastUtils.toastText(VideoSendActivity.this,"发布成功");
                // On success, asks MainActivity2 to load url, then closes this screen.
                MainActivity2.loadFromMe(url);
                finish();
			}

			@Override
			public void onFail(Object object) {
				MyToastUtils.toastText(VideoSendActivity.this,"发布失败");
			}
		}, true, true, true);
	}

	public void switchButton() {
		// The button is disabled only when the trimmed text is empty and the video row is hidden.
		if(TextUtils.isEmpty(et_content.getText().toString().trim())&&rl_video.getVisibility()!=View.VISIBLE){
			bt_confirm.setEnabled(false);
			bt_confirm.setTextColor(Color.parseColor("#afc4f7"));
		}else{
			bt_confirm.setEnabled(true);
			bt_confirm.setTextColor(Color.parseColor("#66cc22"));
		}
	}
}
