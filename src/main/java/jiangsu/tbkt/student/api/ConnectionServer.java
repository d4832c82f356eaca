/*
 * Sends GET and POST requests to one base address on an AsyncTask. Each request builds its own
 * HttpClient off the main thread and attaches the stored cookie and session token. It then sorts
 * the reply into success, failure or timeout and calls the matching callback on the main thread.
 * The static mContext must be set before getHttpClient runs, and one static progress-dialog slot
 * is shared by every request. When POST finds no network or no internet permission, it shows a
 * popup whose confirm button sends the same request again.
 */
package jiangsu.tbkt.student.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import jiangsu.tbkt.student.R;
import jiangsu.tbkt.student.activity.WebActivity;
import jiangsu.tbkt.student.application.MyApplication;
import jiangsu.tbkt.student.application.PreferencesManager;
import jiangsu.tbkt.student.bean.ResultBean;
import jiangsu.tbkt.student.object.ResultBeanObject;
import jiangsu.tbkt.student.utils.NetworkStatueUtil;
import jiangsu.tbkt.student.util.HttpUtil;
import jiangsu.tbkt.student.util.LogUtil;
import jiangsu.tbkt.student.utils.CustomProgressDialog;
import jiangsu.tbkt.student.utils.PermUtils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 链接服务器，通过GET/POST方式获取数据
 *
 */
public class ConnectionServer {
	/**
	 * Read once, when the class loads, from the "apiyy" preference. A later change to that
	 * preference has no effect until this public field is assigned again.
	 */
	public static String BASE_URL = PreferencesManager.getInstance().getString("apiyy","https://api.example");

	/**
	 * Written by each getRequest and postRequest before its task starts, because getHttpClient
	 * reads it to open the assets. The latest request's context wins.
	 */
	private static Context mContext;

	/**
	 * 创建使用系统默认信任库的HttpClient
	 *
	 * @return
	 */
	public static HttpClient getHttpClient() {
		// Returns null if opening or parsing the asset throws. The request task then fails on
		// httpClient.getParams(). GET turns that into a null result, and POST turns it into
		// "io_exception".
		HttpClient mHttpClient = null;
		try {
			InputStream ins = mContext.getAssets().open("tbkt_20180408.cer");// 下载的证书放到项目中的assets目录中
			CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");
			// The parsed certificate is not kept. The socket factory below is built from a null
			// KeyStore and does not use it.
			cerFactory.generateCertificate(ins);
			SSLSocketFactory socketFactory = new SSLSocketFactory(
					(KeyStore) null);
			// Registers that factory for the https scheme on port 443 of the new client's scheme
			// registry.
			Scheme sch = new Scheme("https", socketFactory, 443);
			mHttpClient = new DefaultHttpClient();
			mHttpClient.getConnectionManager().getSchemeRegistry().register(sch);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mHttpClient;
	}

	public static CustomProgressDialog mProgressDialog = null;



	/**
	 * GET请求
	 *
	 * @param context
	 * @param url
	 * @param callback
	 * @param failCallback
	 * @throws JSONException
	 */
	public static void getRequest(final Context context, String url,
								   final SuccessCallback callback,
								   final FailCallback failCallback, final boolean isShowProgress, final boolean isShowToast) throws JSONException {
		// With no connection, GET shows a toast and calls failCallback with an empty string. It
		// never starts a task or shows the retry popup that postRequest uses.
		if (!NetworkStatueUtil.isConnectInternet(context)) {
			Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
			if (failCallback != null) {
				failCallback.onFail("");
			}
			return;
		}

		mContext = context;
		// The full address is BASE_URL, then a slash, then url as given. No encoding is applied.
		final String full_url = BASE_URL + "/" + url;
		LogUtil.showError(ConnectionServer.class, "请求的URL=" + full_url);
		new AsyncTask<Void, Void, String>() {
			// This request's own dialog, so that an overlapping request does not take it over.
			CustomProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				LogUtil.showError(ConnectionServer.class, "---onPreExecute---");
				super.onPreExecute();
				if (isShowProgress) {
					showProgressDialog(context, "正在加载", true);
					// Keeps the dialog that showProgressDialog just put in the static slot.
					// Without progress this stays null.
					progressDialog = mProgressDialog;
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				HttpClient httpClient = getHttpClient();
				try {
					try {
						// 获取cookie
						String mCookies = MyApplication.getInstance().getCookies();
						// 请求头信息
						HttpGet http = new HttpGet(full_url);
						// The stored cookie string goes in its own Cookie header. The session
						// token is always added as a second Cookie header, even when it is empty.
						if (!mCookies.equals("")) {
							http.addHeader("Cookie", mCookies);
						}

						String sessionid=PreferencesManager.getInstance().getString("sessionid","");
						LogUtil.showError(HttpUtil.class, "sessionid===" + (TextUtils.isEmpty(sessionid) ? "" : "******"));
						http.addHeader("Cookie", "tbkt_token="+sessionid);


						// 增加网络延时控制
						// 连接超时
						httpClient.getParams().setParameter(
								CoreConnectionPNames.CONNECTION_TIMEOUT, 60 * 1000);
						// 请求超时
						httpClient.getParams().setParameter(
								CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);

						HttpResponse httpResponse = httpClient.execute(http); // 发出GET请求
						// A status other than 200 falls through both try blocks to return null.
						// onPostExecute reports that as "==null".
						if (httpResponse.getStatusLine().getStatusCode() == 200) { // 如果状态码为200,就是正常返回
							storeCookies(httpResponse); // 获取cookie
							String strResult = EntityUtils.toString(httpResponse
									.getEntity()); // 获得返回的字符串
							if (httpClient != null&&httpClient.getConnectionManager() != null) {
								// Each call to getHttpClient builds a new client, so shutting down
								// its connection manager here ends only this request's
								// connections.
								httpClient.getConnectionManager().shutdown();
							}
							return strResult;
						}
					} catch (IOException e) {
						// 和服务器连接超时
						if (httpClient != null&&httpClient.getConnectionManager() != null) {
							httpClient.getConnectionManager().shutdown();
						}
						httpClient = null;
						e.printStackTrace();
						// Only an IOException maps to the "io_exception" marker. Any other
						// exception in the outer catch ends in null.
						return "io_exception";
					}
				} catch (Exception e) {
					if (httpClient != null&&httpClient.getConnectionManager() != null) {
						httpClient.getConnectionManager().shutdown();
					}
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(String sourceData) {
				super.onPostExecute(sourceData);
				try {
					LogUtil.showError(HttpUtil.class, "===onPostExecute===" + sourceData);
					// Puts this request's own dialog back in the static slot so
					// dismissProgressDialog closes it and not a later request's. If no dialog was
					// shown, the slot becomes null and nothing is dismissed.
					mProgressDialog = progressDialog;
					dismissProgressDialog();
					if (sourceData == null) {

						if (failCallback != null) {
							failCallback.onFail("==null");
						}
					} else {
						// An empty body gets only the toast below. GET calls no callback in that
						// case.
						if (!TextUtils.isEmpty(sourceData)) {
							if (sourceData.equals("io_exception")) {

								showToast(context,"网络请求超时！",isShowToast);
								if (failCallback != null) {
									failCallback.onFail(sourceData);
								}

                            } else {
								// 解析大json数据
								try {
									ResultBean resultBean = ResultBeanObject.getResultBean(sourceData);
									// The response field is compared without case, so "OK" also
									// counts as success. configClass runs only when a callback is
									// given.
									if (resultBean.getResponse().equalsIgnoreCase("ok")) {
										if (callback != null) {

											configClass(sourceData);

											callback.onResult(sourceData);
										}
									} else {
										// A "no_user" error clears the stored user id, exists flag
										// and session token. It then opens WebActivity with
										// CLEAR_TOP before failCallback runs.
										if (resultBean.getError().equalsIgnoreCase("no_user")){
											PreferencesManager.getInstance().putString("user_id", "0");
											PreferencesManager.getInstance().putString("isExist", "0");
											PreferencesManager.getInstance().putString("sessionid", "");
											Intent intent = new Intent();
											intent.setClass(context, WebActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											context.startActivity(intent);
										}
										if (failCallback != null) {
											failCallback.onFail(sourceData);
										}
									}
									// The server message is toasted after both success and
									// failure. An empty message is skipped by showToast.
									showToast(context,resultBean.getMessage(),isShowToast);

								} catch (JSONException e) {
									// This also catches a JSONException thrown by either callback,
									// since both interfaces declare it. Such an exception gets the
									// parse-error toast.
									e.printStackTrace();
									Toast.makeText(context, "数据解析错误",
											Toast.LENGTH_LONG).show();
								}
							}
						} else {
							showToast(context,"抱歉，服务器开小差了，请联系客服12345678",isShowToast);
						}
					}
				}catch (Exception ex){
                    ex.printStackTrace();
					Log.e("syw","e.getMessage()222:"+ex.getMessage());
					showToast(context,"程序错误，请联系客服",isShowToast);
				}
			}
		}.execute();
	}

	/**
	 * Shows a short toast only when isShowToast is true and the message is not null or empty.
	 */
	private static void showToast(Context context,String message,boolean isShowToast){
		if(isShowToast){
			if(!TextUtils.isEmpty(message)){
				Toast.makeText(context, message,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * POST请求
	 *
	 * @param context
	 * @param url
	 * @param callback
	 * @param failCallback
	 */
	public static void postRequest(final Context context, String url,
                                   final String jsonParams,
                                   final SuccessCallback callback,
                                   final FailCallback failCallback, final boolean isShowProgress, final boolean isShowToast) {

        // Both failed checks open the same retry popup. showPopWindow picks its layout by checking
        // the network again.
        if (!NetworkStatueUtil.isConnectInternet(context)) {
			showPopWindow(context, url, jsonParams, callback, failCallback, isShowProgress, isShowToast);
			return;
		}

        if (!PermUtils.checkInternetPermission(context)) {
			showPopWindow(context, url, jsonParams, callback, failCallback, isShowProgress, isShowToast);
			return;
		}


		mContext = context;
		final String full_url = BASE_URL + "/" + url;
		LogUtil.showError(ConnectionServer.class, "请求的URL=" + full_url);
		new AsyncTask<Void, Void, String>() {
			// This request's own dialog, so that an overlapping request does not take it over.
			CustomProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				LogUtil.showError(ConnectionServer.class, "---onPreExecute---");
				super.onPreExecute();
				if (isShowProgress) {
					showProgressDialog(context, "正在加载", true);
					progressDialog = mProgressDialog;
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				HttpClient httpClient = getHttpClient();
				try {
					// 请求头信息
					HttpPost http = new HttpPost(full_url);

					String sessionid=PreferencesManager.getInstance().getString("sessionid","");
					// POST sends only the token cookie. The cookie string that storeCookies saved
					// is not attached here.
					http.addHeader("Cookie", "tbkt_token="+sessionid);


					// 增加网络延时控制
					// 连接超时
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 60 * 1000);
					// 请求超时
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
					// The body is jsonParams encoded as UTF-8 and sent with a JSON content type.
					http.setEntity(new StringEntity(jsonParams, "UTF-8"));
					http.addHeader("Content-Type", "application/json");
					http.addHeader("Accept-Language", "zh-CN, en-US");
					http.addHeader("Accept-Charset",
							"utf-8, iso-8859-1, utf-16, *;q=0.7");

					HttpResponse httpResponse = httpClient.execute(http); // 发出POST请求
					if (httpResponse.getStatusLine().getStatusCode() == 200) { // 如果状态码为200,就是正常返回
						storeCookies(httpResponse); // 获取cookie
						String strResult = EntityUtils.toString(httpResponse
								.getEntity()); // 获得返回的字符串
						if (httpClient != null&&httpClient.getConnectionManager() != null) {
							httpClient.getConnectionManager().shutdown();
						}

						return strResult;
					}
				} catch (Exception e) {
					try {
						// 请求异常，按超时处理
						if (httpClient != null&&httpClient.getConnectionManager() != null) {
							httpClient.getConnectionManager().shutdown();
						}
						httpClient = null;
						e.printStackTrace();
						// Any exception in POST, not only an IOException, is reported as a
						// timeout.
						return "io_exception";
					} catch (Exception e2) {
						if (httpClient != null&&httpClient.getConnectionManager() != null) {
							httpClient.getConnectionManager().shutdown();
						}
						e2.printStackTrace();
					}
				}
				return null;
			}

			protected void onPostExecute(String sourceData) {
				super.onPostExecute(sourceData);
				try{
					LogUtil.showError(HttpUtil.class, "===onPostExecute===" + sourceData);
					mProgressDialog = progressDialog;
					dismissProgressDialog();

					// In POST a null result (non-200 status or a failed retry of the catch) falls
					// to the else branch below: the toast, then failCallback with "==null" as in GET.
					if (!TextUtils.isEmpty(sourceData)) {
						if (sourceData.equals("io_exception")) {
							showToast(context,"网络请求超时！",isShowToast);
							if (failCallback != null) {
								failCallback.onFail(sourceData);
							}
						} else {
							// 解析大json数据
							try {
								ResultBean resultBean = ResultBeanObject
										.getResultBean(sourceData);
								if (resultBean.getResponse().equalsIgnoreCase(
										"ok")) {
									if (callback != null) {
										configClass(sourceData);

										callback.onResult(sourceData);
									}
								} else {
									if (resultBean.getError().equalsIgnoreCase("no_user")){
										PreferencesManager.getInstance().putString("user_id", "0");
										PreferencesManager.getInstance().putString("isExist", "0");
										PreferencesManager.getInstance().putString("sessionid", "");
										Intent intent = new Intent();
										intent.setClass(context, WebActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										context.startActivity(intent);
									}
									if (failCallback != null) {
										failCallback.onFail(sourceData);
									}
								}

								// When the message is exactly this text or contains the second
								// one, the toast is skipped. Callbacks have already run by this
								// point.
								if ("账户或密码错误".equals(resultBean.getMessage())) {
									return;
								}

								if(resultBean.getMessage().contains("初中用户")){
									return;
								}

								showToast(context,resultBean.getMessage(),isShowToast);

							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(context, "数据解析错误",
										Toast.LENGTH_LONG).show();
							}
						}
					} else {
						// Null results, from a non-200 status, and empty bodies both end here: the
						// toast, then failCallback with "==null".
						showToast(context,"抱歉，服务器开小差了，请联系客服12345678",isShowToast);
						if (failCallback != null) {
							failCallback.onFail("==null");
						}
					}
				}catch(Exception ex){
                    ex.printStackTrace();
					Log.e("syw","e.getMessage()111:"+ex.getMessage());
					showToast(context,"程序错误，请联系客服",isShowToast);
				}
            }
		}.execute();
	}

	private static void showProgressDialog(Context context, String msg, boolean isShowProgress) {
		if (isShowProgress) {
			// One static slot holds the dialog, and each new one replaces the reference. Each
			// request keeps the one it showed and puts it back here before dismissProgressDialog.
			mProgressDialog = new CustomProgressDialog(context, R.style.dialog);
			mProgressDialog.setText("正在加载");
			mProgressDialog.show();
			// Cancelling the dialog finishes the calling screen. This requires context to be an
			// Activity; any other context throws ClassCastException here.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					((Activity) context).finish();

				}
			});
		}
	}

	// Stores the name=value of each Set-Cookie of the reply; a reply that sets none keeps the ones stored before.
	private static void storeCookies(HttpResponse httpResponse) {
		String cookie = "";
		for (Header header : httpResponse.getHeaders("Set-Cookie")) {
			// Keeps only the name=value part before the first semicolon of each Set-Cookie header.
			// For example, "a=1; Path=/" and "b=2; HttpOnly" become "a=1; b=2".
			cookie += (cookie.equals("") ? "" : "; ") + header.getValue().split(";")[0];
		}
		LogUtil.showError(HttpUtil.class, "cookie===" + (TextUtils.isEmpty(cookie) ? "" : "******"));
		if (!cookie.equals("")) {
			MyApplication.getInstance().setCookies(cookie);
		}
	}

	private static void dismissProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// The slot is cleared after dismissing, so a second call does nothing.
			mProgressDialog = null;
		}
	}

	/**
	 * Reads extra.school_type from a reply and stores it only when it is not "0" and differs from
	 * the stored value. A missing key or bad JSON is swallowed, and nothing is stored.
	 */
	public static void configClass(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject gradeObject = obj.getJSONObject("extra");
			String schoolType = gradeObject.getString("school_type");
			if (schoolType.equals("0"))
				return;
			String school = PreferencesManager.getInstance().getString(
					"school_type", "");
			if (schoolType.equals(school))
				return;
			PreferencesManager.getInstance().putString("school_type", schoolType);

		} catch (Exception e) {

		}
	}

	public interface SuccessCallback {
		public void onResult(String result) throws JSONException;
	}

	public interface FailCallback {
		/**
		 * Receives "" when there is no network, "==null" for a null or empty reply, "io_exception"
		 * on timeout, or the full body when the server reports failure.
		 */
		public void onFail(String reason) throws JSONException;
	}

	private static void showPopWindow(final Context context, final String url,
									  final String jsonParams,
									  final SuccessCallback callback,
									  final FailCallback failCallback, final boolean isShowProgress, final boolean isShowToast) {
		View convertview;

		// The layout is chosen by checking the network again. If the network is up, the popup must
		// have been opened because the internet permission is missing.
		if (!NetworkStatueUtil.isConnectInternet(context)) {
			convertview = View.inflate(context, R.layout.pop_netbad, null);

		} else {
			convertview = View.inflate(context, R.layout.pop_netperm, null);
		}

		TextView tv_confirm = (TextView) convertview.findViewById(R.id.tv_confirm);

		// A focusable, full-screen popup with a transparent background, so the user has to tap
		// confirm to get past it.
		final PopupWindow checkOutWindow = new PopupWindow(convertview,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		checkOutWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		checkOutWindow.showAtLocation(tv_confirm, Gravity.CENTER, 0, 0);
		checkOutWindow.setAnimationStyle(R.style.popwindow_anim_style);
		checkOutWindow.update();

		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("syw","被点击");
				checkOutWindow.dismiss();

				// The retry runs postRequest from the start, so a failed check shows a new popup
				// again.
				postRequest(context, url,
						jsonParams,
                        callback,
                        failCallback, isShowProgress, isShowToast);

			}
		});
	}

}
