package jiangsu.tbkt.student.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

/**
 * WeChat callback entry, handled by the Umeng WeChat SDK.
 */
public class WXEntryActivity extends WXCallbackActivity {
}
