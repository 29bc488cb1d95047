/*
 * Collects a free-text feedback message, keeps it within 150 characters, and posts it to a
 * feedback endpoint. initView wires the back and send controls and a TextWatcher that updates the
 * length counter and trims over-long input. Send hides the keyboard and checks for a network and a
 * minimum of 10 characters. It then shows a wait dialog, and uploadMessageToServer posts the JSON
 * built by packageUploadMessageJson as the "json" form parameter. Both callbacks close the dialog,
 * and only a codeId of 1 closes the screen. Requests are tagged with the activity so that
 * onDestroy can cancel them.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.application.ScaleApplication;
import scale.bt.android.com.fingerprint_lock.base.BaseActivity;
import scale.bt.android.com.fingerprint_lock.util.SocGsonUtil;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import scale.bt.android.com.fingerprint_lock.util.SocUtil;
import scale.bt.android.com.fingerprint_lock.utils.ToastUtils;

/**
 * 
 * @Description:
 *   意见反馈界面
 *
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private ImageView btn_back;
	private EditText et_message;
	private RelativeLayout rel_back;
	private TextView tv_save;
	private TextView tv_number;
	private LinearLayout rel_title;
	
	// 写字最大长度
	private static final int MAX_LEN = 150;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}
	
	private void initView(){
		rel_title = (LinearLayout) this.findViewById(R.id.rel_title);
		// Shifts the title row's content down by the status bar height so it is not drawn under
		// the status bar.
		rel_title.setPadding(0, ScaleApplication.getInstance().getStatusBarHeight(), 0, 0);
		
		rel_back = (RelativeLayout) findViewById(R.id.rel_back);
		tv_save = (TextView) findViewById(R.id.text_send);
		tv_number = (TextView) findViewById(R.id.tv_number);
		et_message = (EditText) findViewById(R.id.et_message);
		
		rel_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		
		// 输入事件，输入字数变化
		et_message.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Counter reads current length over the limit, e.g. "12/150"; after a trim the
				// setText below re-enters this method and shows "150/150".
				tv_number.setText(String.valueOf(s.length())+"/"+MAX_LEN);
				// Handles input that overshoots the limit, e.g. a paste bringing the text to 160
				// characters: the text is cut to its first 150 and the cursor is clamped back into
				// range.
				if(s.length()>MAX_LEN){
					// The cursor end is captured before setText, because replacing the text resets
					// the selection.
					int selEndIndex = Selection.getSelectionEnd(s);
					String str = s.toString();
					//截取字符串
					String newStr = str.substring(0,MAX_LEN);
					// This re-enters afterTextChanged with length 150, which no longer exceeds
					// MAX_LEN, so the trimming does not recurse further.
					et_message.setText(newStr);
					Editable etable = et_message.getText();
					//新字符串的长度
					int len = etable.length();
					// Clamp, e.g. a cursor at 160 becomes 150, the end of the shortened text; a
					// cursor inside the kept range stays where it was.
					if(selEndIndex>len){
						selEndIndex = etable.length();
					}
					//设置新光标所在的位置
					Selection.setSelection(etable, selEndIndex);
				}
			}
		});	
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm;
			switch (v.getId()) {
			case R.id.rel_back:
				// The keyboard is hidden before finishing so it does not stay open over the
				// previous screen.
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}
				// Dismisses the wait dialog that a send may have opened while its request is still
				// pending.
				closeWaitDialog();
				finish();
				break;
			case R.id.text_send:
				// 隐藏键盘
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}

				// Network type 0 is treated as no connection: only a toast is shown and no request
				// is made.
				if (SocUtil.getNetWorkType(FeedbackActivity.this) == 0) {
					ToastUtils.showTextToast(getString(R.string.http_error));
				} else {
					 // Messages shorter than 10 characters are rejected with a toast; length
					 // counts UTF-16 chars, so each Chinese character counts as one.
					 if (et_message.getText().toString().length() < 10) {
						 ToastUtils.showTextToast(getString(R.string.send_10));
					 }else{
						 // The dialog is shown before the request starts; both onError and
						 // onResponse close it.
						 showWaitDialog();
						 String message = et_message.getText().toString();
						 uploadMessageToServer(message);
					 }
				}
				break;
			default:
			}
		
	}

	/**
	 * Builds the request body from the stored login token, the given user id under "sellerId", two
	 * fixed contact fields and the message as "content", then serializes the map to a JSON string.
	 */
	private String packageUploadMessageJson(String userId,String message){
		HashMap<String,Object> map = new HashMap<String ,Object>();
        map.put("token", SocSharedPreUtil.getLoginToken(this));
		map.put("sellerId", userId);
		map.put("responseType", "qq");
		map.put("responseAddress", "1@qq.com");
		map.put("content", message);
		return SocGsonUtil.getJsonStr(map);
	}
	private void uploadMessageToServer(String message) {
		String url = "https://api.lockvendor.example/lock-unit/api/v2/shopService/submitFeedback";
		// The user id sent is the union id from the locally stored user info.
		String userId = SocSharedPreUtil.getUserInfo(this).getUnionId();
		String param = packageUploadMessageJson(userId,message);
		// tag(this) groups this request under the activity so cancelTag in onDestroy can cancel
		// it.
		OkHttpUtils.post().tag(this)
			.url(url)
			.addParams("json", param)
			.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e,int id) {
				closeWaitDialog();
				ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
			}

			@Override
			public void onResponse(String response,int ad) {
				// The dialog is closed before parsing, so it also disappears when the response
				// cannot be parsed.
				closeWaitDialog();
				
				try {
					JSONObject obj = new JSONObject(response);
					// A codeId of 1 means success; any other value shows the server's "message". A
					// missing field throws and lands in the catch, which only prints the stack
					// trace.
					int codeId = obj.getInt("codeId");
					// 提交成功
					if (codeId == 1) {
						ToastUtils.showTextToast("谢谢您的反馈，我们会尽快处理。", Toast.LENGTH_LONG);
						// 关闭键盘，关闭页面
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
						}
						finish();
					} else {
						// 提交失败
						ToastUtils.showTextToast("提交失败！"+obj.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any upload still in flight that was tagged with this activity.
		OkHttpUtils.getInstance().cancelTag(this);
	}
}
