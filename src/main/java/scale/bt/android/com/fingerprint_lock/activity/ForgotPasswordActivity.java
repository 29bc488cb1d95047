/*
 * Resets an account password from one field that accepts either a mobile number or an email
 * address. The user first requests a verification code; on success a 60-second TimeCount disables
 * that button and shows the seconds left. The user then enters the code and a new password and
 * submits. Three TextWatchers turn the submit button on once all three fields have text and off
 * when any of them is emptied. Submit checks network, identifier format, code and password before
 * it calls the phone or email reset endpoint. Requests are tagged with the activity, and onDestroy
 * cancels them along with the timer.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.application.ScaleApplication;
import scale.bt.android.com.fingerprint_lock.base.BaseActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpConstant;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.util.SocPatternUtil;
import scale.bt.android.com.fingerprint_lock.util.SocUtil;
import scale.bt.android.com.fingerprint_lock.utils.ToastUtils;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_password;
	private EditText et_password_true;
	private Button btn_verification_code;
	private Button btn_sure;
	private ImageButton ib_phone_clear;
	private ImageButton ib_password;
	private ImageButton ib_password_true;
	/**
	 * Countdown for re-requesting a code, created in onCreate with a total of 60000 ms and 1000 ms
	 * ticks.
	 */
	private TimeCount time;
	private EditText et_verification_code;
	private EditText et_phone;
	private LinearLayout ll_root;
	private RelativeLayout btn_back;
	/**
	 * Starts false, so the password is masked; each tap on the eye button flips it.
	 */
	private boolean isShowPassword;
	private static final String TAG = "ForgotPasswordActivity";
	private LinearLayout rel_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrievepassword);
		// The timer must exist before any verification response can call time.start(), and before
		// onDestroy cancels it.
		time = new TimeCount(60000, 1000);
		initview();
		// Runs after initview because the listeners attach to views that initview looks up.
		setListeners();
	}
	
	private void setListeners() {
		ib_phone_clear.setOnClickListener(this);
		ib_password.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_verification_code.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		
		et_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Besides gating submit, the phone field shows its clear button only while it
				// holds text.
				if(s.length()>0){
					ib_phone_clear.setVisibility(View.VISIBLE);
					// Submit is enabled only when the other two fields are also non-empty, so
					// filling the last empty field is what turns it on.
					if(et_verification_code.getText().length()>0 && et_password.getText().length()>0){
						openEnterButton();
					}
				}else{
					ib_phone_clear.setVisibility(View.GONE);
					// Emptying any one of the three fields disables submit, whatever the other two
					// hold.
					closeEnterButton();
				}
			}
		});
		
		et_verification_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					// Same rule as the phone watcher: enable only when phone and password also
					// have text.
					if(et_phone.getText().length()>0 && et_password.getText().length()>0){
						openEnterButton();
					}
				}else{
					closeEnterButton();
				}
			}
		});
		
		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					// Same rule again: enable only when phone and code also have text.
					if(et_phone.getText().length()>0 && et_verification_code.getText().length()>0){
						openEnterButton();
					}
				}else{
					closeEnterButton();
				}
			}
		});
	}

	private void closeEnterButton() {
		btn_sure.setEnabled(false);
	}
	
	private void openEnterButton() {
		btn_sure.setEnabled(true);
	}

	private void initview() {
		rel_title = (LinearLayout) this.findViewById(R.id.rel_title);
		rel_title.setPadding(0, ScaleApplication.getInstance().getStatusBarHeight(), 0, 0);
		
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		ib_phone_clear = (ImageButton) findViewById(R.id.imagebutton_clear_phonenumber);
		ib_password = (ImageButton) findViewById(R.id.password_show_ib);
		
		btn_back = (RelativeLayout) findViewById(R.id.rel_back);
		btn_verification_code = (Button) findViewById(R.id.button_verification_code);
		btn_sure = (Button) findViewById(R.id.register_ll);
		
		et_phone = (EditText) findViewById(R.id.edit_phonenumber);
		et_verification_code = (EditText) findViewById(R.id.edit_verification_code);
		et_password = (EditText) findViewById(R.id.edit_password);
		// Submit starts disabled because all fields start empty and the watchers react only to
		// later edits.
		closeEnterButton();
	}

	@Override
	public void onClick(View v) {
		InputMethodManager im;
		switch (v.getId()) {
			case R.id.rel_back:
				finish();
				break;
			case R.id.btn_back:
				im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
				break;
			case R.id.password_show_ib:// 密码是否明文显示
				// HideReturnsTransformationMethod shows the password as plain text;
				// PasswordTransformationMethod masks it again.
				if (!isShowPassword) {
					isShowPassword = true;
					ib_password.setBackgroundResource(R.mipmap.icon_mima_show);
					et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					isShowPassword = false;
					ib_password.setBackgroundResource(R.mipmap.icon_mima);
					et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Puts the cursor after the last character so that it stays at the end after the
				// display mode changes.
				CharSequence charSequence = et_password.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
				break;
			case R.id.register_ll:// 确认重置密码提交事件
				// Checks run in order (network, phone-or-email format, code pattern, password
				// pattern), and the first failure shows its toast and stops the submit.
				if (SocUtil.getNetWorkType(ForgotPasswordActivity.this) == 0) {
					ToastUtils.showTextToast(getString(R.string.toast_weberror));
				} else if(!SocPatternUtil.isMobilePhone(et_phone.getText().toString().trim())&&
                        !SocPatternUtil.isEmail(et_phone.getText().toString().trim())) {
					ToastUtils.showTextToast(getString(R.string.toast_phoneerror));
				} else if (!SocPatternUtil.isValidMsgCode(et_verification_code.getText().toString().trim())) {
					ToastUtils.showTextToast(getString(R.string.toast_get_verificationcodeerror));
				} else if (!SocPatternUtil.isValidPassword(et_password.getText().toString())) {
					ToastUtils.showTextToast(getString(R.string.passError));
				} else {
					im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					
					String phoneNo = et_phone.getText().toString().trim();
					String newPassword = et_password.getText().toString();
					String verification = et_verification_code.getText().toString().trim();
					// The mobile pattern is tested first, so input matching both patterns goes to
					// the phone endpoint.
					if(SocPatternUtil.isMobilePhone(et_phone.getText().toString().trim())){
						doResetPassword(phoneNo, newPassword, verification);
					}else if(SocPatternUtil.isEmail(et_phone.getText().toString().trim())){
						doResetPasswordemail(phoneNo, newPassword, verification);
					}
				}
				break;
			case R.id.button_verification_code:// 获取验证码
				// Before a code is requested: network, then a non-empty field, then phone-or-email
				// format; the first failure shows a toast.
				if (SocUtil.getNetWorkType(ForgotPasswordActivity.this) == 0) {
					ToastUtils.showTextToast(getString(R.string.toast_weberror));
				}else if (TextUtils.isEmpty(et_phone.getText())) {
					ToastUtils.showTextToast(getString(R.string.toast_input_phonenumber));
				} else if (!SocPatternUtil.isMobilePhone(et_phone.getText().toString())&&
                        !SocPatternUtil.isEmail(et_phone.getText().toString())) {
					ToastUtils.showTextToast(getString(R.string.toast_phoneerror));
				} else {
					// Routes by the trimmed identifier to the SMS or email code request; only a
					// successful response starts the countdown.
					if(SocPatternUtil.isMobilePhone(et_phone.getText().toString().trim())){
						getResetPswdVerification(et_phone.getText().toString().trim());
					}else if(SocPatternUtil.isEmail(et_phone.getText().toString().trim())){
						getResetPswdVerificationEmail(et_phone.getText().toString().trim());
					}
				}
				break;
			case R.id.imagebutton_clear_phonenumber://清空电话栏事件
				// Clearing the text also fires the phone watcher, which hides the clear button and
				// disables submit.
				et_phone.setText("");
				ib_phone_clear.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	private void doResetPassword(String phoneNo, String newPassword, String verification){
		// SocOkHttpUtil builds the JSON body from number, new password and code; it is posted as
		// the "json" form parameter to SERVER_IP plus the reset path.
		String json = SocOkHttpUtil.doResetPassword(phoneNo, newPassword, verification);
		OkHttpUtils.post().tag(this).url(SocOkHttpConstant.SERVER_IP + SocOkHttpConstant.doResetPassword).addParams("json", json).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e,int id) {
				ToastUtils.showTextToast(getString(R.string.http_error));
			}

			@Override
			public void onResponse(String response,int ad) {
				try {
					JSONObject obj = new JSONObject(response);
					// A codeId of 1 shows a success toast and closes the screen; other values show
					// a generic failure toast, and parse errors are only printed.
					int codeId = obj.getInt("codeId");
					// 成功
					if (codeId == 1) {
						ToastUtils.showTextToast(getString(R.string.success));
						finish();
					} else {
						// 失败
						ToastUtils.showTextToast(getString(R.string.fail));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void doResetPasswordemail(String phoneNo, String newPassword, String verification){
		// Same flow as doResetPassword, but with the email body builder and the email reset
		// endpoint.
		String json = SocOkHttpUtil.doResetPasswordemail(phoneNo, newPassword, verification);
		OkHttpUtils.post().tag(this).url(SocOkHttpConstant.SERVER_IP + SocOkHttpConstant.doresetUserLoginPasswordByEmail).addParams("json", json).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e,int id) {
				ToastUtils.showTextToast(getString(R.string.http_error));
			}
			@Override
			public void onResponse(String response,int ad) {
				try {
					JSONObject obj = new JSONObject(response);
					int codeId = obj.getInt("codeId");
					// 成功
					if (codeId == 1) {
						ToastUtils.showTextToast(getString(R.string.success));
						finish();
					} else {
						// 失败
						ToastUtils.showTextToast(getString(R.string.fail));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void getResetPswdVerification(String phoneNo){
		// SocOkHttpUtil builds the complete GET URL for sending a code to this phone number.
		String url = SocOkHttpUtil.getResetPswdVerification(phoneNo);
		OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtils.showTextToast(getString(R.string.http_error));
			}
			@Override
			public void onResponse(String response,int ad) {
				try {
					JSONObject obj = new JSONObject(response);
					int codeId = obj.getInt("codeId");
					// 成功
					if (codeId == 1) {
						// The countdown starts only after the server accepts the request, so a
						// failed request leaves the button clickable for an immediate retry.
						time.start();
						ToastUtils.showTextToast(getString(R.string.success));
					} else {
						// 失败
						ToastUtils.showTextToast(getString(R.string.fail));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void getResetPswdVerificationEmail(String phoneNo){
		// Email counterpart of getResetPswdVerification, with its own URL builder; success
		// likewise starts the countdown.
		String url = SocOkHttpUtil.getResetPswdVerificationemail(phoneNo);
		OkHttpUtils.get().tag(this).url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtils.showTextToast(getString(R.string.http_error));
			}
			@Override
			public void onResponse(String response,int ad) {
				try {
					JSONObject obj = new JSONObject(response);
					int codeId = obj.getInt("codeId");
					// 成功
					if (codeId == 1) {
						time.start();
						ToastUtils.showTextToast(getString(R.string.success));
					} else {
						// 失败
						ToastUtils.showTextToast(getString(R.string.fail));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 定义一个倒计时的内部类 **/
	private class TimeCount extends CountDownTimer {
		/**
		 * Private constructor; the only instance is the one onCreate creates, with a total of
		 * 60000 ms and 1000 ms ticks.
		 */
		private TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// At the end the original label returns and the button accepts clicks again.
			btn_verification_code.setText(R.string.get_verificationcode);
			btn_verification_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick keeps the button unclickable and shows whole seconds left; integer
			// division drops the remainder, e.g. 42900 ms shows "42 s".
			btn_verification_code.setClickable(false);
			btn_verification_code.setText(millisUntilFinished / 1000 + " s");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further onTick and onFinish calls after the activity is destroyed;
		// cancelTag then cancels pending requests tagged with it.
		time.cancel();
		OkHttpUtils.getInstance().cancelTag(this);
	}
}
