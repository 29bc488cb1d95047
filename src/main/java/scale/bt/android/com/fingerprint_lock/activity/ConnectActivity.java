/*
 * Connects this screen to one Bluetooth lock, whose MAC arrives in the starting intent, then runs
 * a command handshake with it and shows lock state, battery level and the last open time. onCreate
 * reads the extras and builds the views, and buleReady binds BtConnectService and registers
 * mReceiver; once the binder arrives, connectDevice connects on a worker thread and posts the
 * outcome to mHandler. Success sends command 00; each reply comes back as an ACTION_GET_DATA
 * broadcast, goes through mHandler to sendData, and is dispatched on its two hex characters at
 * positions 8-10, which may send the next command. The shared state is service, address, isOpen,
 * isonline and the retry counter index; lock events from replies 04 and 07 are saved as
 * OrmliteTime rows and reported with sendPrintJilu. A tap on the fingerprint button while online
 * asks for the login password before command 04 is written.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.application.ScaleApplication;
import scale.bt.android.com.fingerprint_lock.base.BaseActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteFingerprint;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteTime;
import scale.bt.android.com.fingerprint_lock.ormlite.dao.OrmliteBuletoothDao;
import scale.bt.android.com.fingerprint_lock.ormlite.dao.OrmliteFingerprintDao;
import scale.bt.android.com.fingerprint_lock.ormlite.dao.OrmliteTimeDao;
import scale.bt.android.com.fingerprint_lock.service.BtConnectService;
import scale.bt.android.com.fingerprint_lock.util.SocLogUtils;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import scale.bt.android.com.fingerprint_lock.util.SocTimeUlit;
import scale.bt.android.com.fingerprint_lock.util.SocUtil;
import scale.bt.android.com.fingerprint_lock.utils.SendDataUtils;
import scale.bt.android.com.fingerprint_lock.utils.ToastUtils;

public class ConnectActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "ConnectActivity";
	private static final long SCAN_PERIOD = 100000;
	private ImageView btn_back;
	private BluetoothAdapter mBluetoothAdapter;
	private RelativeLayout rel_back;
	private TextView text_below_code, text_code, text_set, text_title, text_c,
			text_time;
	private ImageView img_click, img_xuanzhuan, img_up, img_dianliang;
	private RelativeLayout rlXiu;
	private LinearLayout lay_jilutime, rel_title;
	/**
	 * True once the lock reports it is open; decides whether a tap only replays the wave animation
	 * or opens the password dialog.
	 */
	private boolean isOpen = false;
	/**
	 * Wave repeat counter: onClick resets it to 1 and dHandler replays waveAnim while it is below
	 * 3, so one tap gives three waves (code 1→2→3). sendData declares its own local code, which
	 * hides this field.
	 */
	int code = 1;
	private MediaPlayer mp;
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * 蓝牙连接service
	 */
	private BtConnectService service;
	/**
	 * Starts as lockMac and is overwritten by the address carried in MSG_SCALE_GET_SUCCESS, which
	 * is the same id that connectDevice was given.
	 */
	private String address = "";

	private int lockId;
	Animation operatingAnim, openAnim, openAnim2;
	private List<OrmliteFingerprint> datalist = new ArrayList<>();
	private List<OrmliteFingerprint> datalistall = new ArrayList<>();
	private List<OrmliteFingerprint> datalist2 = new ArrayList<>();
	private List<OrmliteFingerprint> datalistall2 = new ArrayList<>();
	private OrmliteBuletoothDao mOrmliteBuletoothDao;
	private OrmliteFingerprintDao mOrmliteFingerprintDao;
	private OrmliteTimeDao mOrmliteTimeDao;
	private BtServiceConnection btConnect;
	private String title;
	/**
	 * Counts failed connection attempts against maxIndex; MSG_SCALE_BIND_CONNECT_FAIL retries
	 * while index < 3, so the first attempt plus three retries run before the screen gives up.
	 */
	private int index = 0;
	private int maxIndex = 3;
	private String lockMac;
	// 得到 Instance
	public static ConnectActivity instance;
	/**
	 * Last battery level code that was drawn; it starts empty so the first 09 reply always updates
	 * the icon, and later identical levels skip the redraw.
	 */
	private String lastDianliang = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);
		instance = this;
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		lockMac = intent.getStringExtra("lockMac");
		address = lockMac;
		// Defaults to 0 when the extra is absent; it is only forwarded to SetActivity.
		lockId = intent.getIntExtra("lockId", 0);
		initView();
		// The DAOs are created on a background thread, so the DAO fields stay null until it has
		// run; connectSuf checks mOrmliteTimeDao for null for this reason, and a sendData failure
		// caused by a missing DAO is caught in mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mOrmliteBuletoothDao = new OrmliteBuletoothDao();
					mOrmliteFingerprintDao = new OrmliteFingerprintDao();
					mOrmliteTimeDao = new OrmliteTimeDao();
					SocLogUtils.d(TAG, mOrmliteFingerprintDao
							.queryAllFingerprint().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		// Runs after initView because reStart, reached from here, writes to the views.
		buleReady();
	}

	private void buleReady() {
		// 判断设备是否支持ble蓝牙

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter the screen closes, and nothing is bound or registered; onDestroy relies
		// on btConnect staying null in that case.
		if (mBluetoothAdapter == null) {
			Toast.makeText(ConnectActivity.this,
					R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT)
					.show();
			finish();
		} else {
			// Asks the user to enable Bluetooth but does not wait for the answer; binding and
			// connecting go ahead either way.
			if (!mBluetoothAdapter.isEnabled()) {
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}
			}
			if (btConnect == null) {
				btConnect = new BtServiceConnection();
			}
			// An explicit package is set on the action-named intent so bindService targets this
			// app's service.
			Intent btservice = new Intent(
					BtConnectService.class
							.getName());
			btservice.setPackage(getPackageName());
			bindService(btservice, btConnect, Context.BIND_AUTO_CREATE);
			// Only senders holding BtConnectService.PERMISSION_LOCK_DATA can deliver
			// ACTION_GET_DATA or ACTION_ONLINE_NOTICE to this receiver.
			registerReceiver(mReceiver, makeBroadcastFilter(), BtConnectService.PERMISSION_LOCK_DATA, null);
			// Binding is asynchronous, so on the first call service is still null and reStart only
			// resets the UI; the real connect starts in onServiceConnected.
			if (service != null && service.isOnlien(address)) {
				// not to connect
			} else {
				reStart();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate and whenever the screen returns, for example from
		// SetActivity, and reconnects unless the service reports the address as already online.
		if (service != null && service.isOnlien(address)) {
			// not to connect
		} else {
			reStart();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Intent actions are plain strings here, and the same strings are compared in mReceiver.
	 */
	private IntentFilter makeBroadcastFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_GET_DATA");
		intentFilter.addAction("ACTION_ONLINE_NOTICE");
		return intentFilter;
	}

	private void connectDevice(final String id) {
		final BtConnectService service = this.service; // onDestroy may null the field while the thread runs
		if (service != null) {
			// 为连接蓝牙创建一个线程
			new Thread(new Runnable() {
				@Override
				public void run() {
					// finish() does not stop this thread, so the connect calls below still run.
					if (id == null) {
						finish();
					}
					// bluetoothScaleConnect returns a status where 0 means failure and any other
					// value success; both outcomes carry the address in the message bundle.
					service.connect(id);
					int ret = service.bluetoothScaleConnect(id);
					SocLogUtils.d(TAG, "状态值" + ret);
					if (ret == 0) {
						// The result is posted to mHandler, which was created on the main thread,
						// so the UI and service writes that follow run there rather than on this
						// worker thread.
						Message msg = new Message();
						msg.what = MSG_SCALE_BIND_CONNECT_FAIL;
						Bundle bundle = new Bundle();
						bundle.putString("address", id);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = MSG_SCALE_GET_SUCCESS;
						Bundle bundle = new Bundle();
						bundle.putString("address", id);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		}

	}

	/**
	 * 初始化View
	 */
	private void initView() {
		rel_title = (LinearLayout) findViewById(R.id.rel_title);
		// Pads the title bar by the status bar height so it sits below the system bar.
		rel_title.setPadding(0, ScaleApplication.getInstance()
				.getStatusBarHeight(), 0, 0);
		rel_back = (RelativeLayout) findViewById(R.id.rel_back);
		text_below_code = (TextView) findViewById(R.id.text_below_code);

		mp = MediaPlayer.create(this, R.raw.xiu);

		rlXiu = (RelativeLayout) findViewById(R.id.rl_xiu);
		lay_jilutime = (LinearLayout) findViewById(R.id.lay_jilutime);

		img_dianliang = (ImageView) findViewById(R.id.img_dianliang);
		text_c = (TextView) findViewById(R.id.text_c);

		text_time = (TextView) findViewById(R.id.text_time);

		text_set = (TextView) findViewById(R.id.text_set);

		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(title);
		text_code = (TextView) findViewById(R.id.text_code);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		rel_back.setOnClickListener(this);
		img_click = (ImageView) findViewById(R.id.img_click);
		img_xuanzhuan = (ImageView) findViewById(R.id.img_xuanzhuan);

		// The spinning image runs until connectSuf clears and hides it; reStart starts it again.
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.trip);
		LinearInterpolator interpolator = new LinearInterpolator();
		operatingAnim.setInterpolator(interpolator);
		if (operatingAnim != null) {
			img_xuanzhuan.startAnimation(operatingAnim);
		}

		img_up = (ImageView) findViewById(R.id.img_up);
		openAnim = AnimationUtils.loadAnimation(this, R.anim.lock);
		LinearInterpolator openInterpolator = new LinearInterpolator();
		openAnim.setInterpolator(openInterpolator);
		// Inverts whatever fillAfter value the animation resource loaded, which decides whether
		// img_up keeps its final frame.
		boolean isFillAfter = !openAnim.getFillAfter();
		openAnim.setFillAfter(isFillAfter);

		openAnim2 = AnimationUtils.loadAnimation(this, R.anim.lock2);
		LinearInterpolator openInterpolator2 = new LinearInterpolator();
		openAnim2.setInterpolator(openInterpolator2);
		boolean isFillAfter2 = !openAnim2.getFillAfter();
		openAnim2.setFillAfter(isFillAfter2);

		img_click.setOnClickListener(this);
		text_set.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_back:
			// Disconnects and closes every connection held by the service before leaving, not only
			// this lock's connection.
			if (service != null) {
				service.disconnectAll();
				service.closeAll();
			}
			finish();
			break;
		case R.id.text_set:
			Intent intent = new Intent(this, SetActivity.class);
			// Passes address, which may have been replaced by the one confirmed in
			// MSG_SCALE_GET_SUCCESS.
			intent.putExtra("lockMac", address);
			intent.putExtra("lockId", lockId);
			startActivity(intent);
			break;
		case R.id.img_click:
			// Taps do nothing until connectSuf has set isonline; reStart clears it again.
			if (isonline) {
				code = 1;
				if (!mp.isPlaying()) {
					mp.start();
				}
				if (isOpen) {
					waveAnim(ConnectActivity.this, rlXiu);
				} else {
					openLock();
				}
			}
			break;

		}
	}

	/**
	 * 广播接收蓝牙反馈的数据 例如校验码
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// 当接受到返回值则哦执行
			if ("ACTION_GET_DATA".equals(action)) {
				// dataStr is a hex string; characters 6-8 hold the reply type and 8-10 the
				// command, so a string shorter than 10 characters throws
				// StringIndexOutOfBoundsException here.
				String result = intent.getStringExtra("dataStr");
				SocLogUtils.d(TAG, "result = " + result + "蓝牙回调广播类型"
						+ result.substring(6, 8) + "蓝牙回调广播对应指令"
						+ result.substring(8, 10));
				// The reply is not handled here; it is posted to mHandler, and sendData runs in a
				// later main-loop turn.
				Message msg = new Message();
				msg.what = MSG_SCALE_GET_SUCCESS_CODE;
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			if ("ACTION_ONLINE_NOTICE".equals(action)) {
				Bundle bun = intent.getExtras();
				// 0 means the link dropped and a reconnect begins; 22 means the service connected;
				// any other value is ignored.
				int online = bun.getInt("online");
				if (online == 0) {
					SocLogUtils.d(TAG, "蓝牙连接断开");
					reStart();
				} else if (online == 22) {
					SocLogUtils.d(TAG, "服务连接成功");
					connectSuf();
				}
			}
		}
	};




	/**
	 * 广播的处理
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle;
			Bundle successBundle;
			Bundle successBundleCode;
			switch (msg.what) {
			// No action is taken for this code.
			case MSG_SCALE_GET_SECRETKEY_TIMEOUT:
				break;
			case MSG_SCALE_BIND_CONNECT_FAIL:
				bundle = msg.getData();
				if (bundle != null) {
					// Trace: failures at index 0, 1 and 2 each raise index and retry; the fourth
					// failure finds index == 3, shows an error toast and closes the screen.
					if (index < maxIndex) {
						index++;
						reStart();
					} else {
						SocLogUtils.d(TAG, " BLE蓝牙连接失败...超次数");
						ToastUtils
								.showTextToast(getString(R.string.bule_connect_error));
						finish();
					}

				} else {
					SocLogUtils.d(TAG, " BLE蓝牙连接失败...bundle=null");
					text_code.setText(R.string.lianjie_code1);
				}
				break;
			case MSG_SCALE_GET_SUCCESS:
				successBundle = msg.getData();
				if (successBundle != null && service != null) {
					// First step of the handshake: command 00 is written, and its 00 reply is
					// answered in sendData with command 08.
					address = successBundle.getString("address");
					byte[] msg_00 = SendDataUtils
							.getBinding00();
					boolean res00 = service.wirteData(address, msg_00);
					SocLogUtils.d(TAG + "第0条指令", res00 + "");
				}
				break;
			case MSG_SCALE_GET_SUCCESS_CODE:
				successBundleCode = msg.getData();
				if (successBundleCode != null) {
					// Any exception from sendData, such as a parse error or an empty DAO lookup,
					// is printed rather than allowed to crash the main thread.
					try {
						sendData(successBundleCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}

	};

	/**
	 * 锁的动作
	 */
	private void sendData(Bundle successBundleCode) throws Exception {
		String result = successBundleCode.getString("result");
		// The reply command decides the step; chars 8-10 of a reply such as "…08…" select case
		// "08".
		String code = result.substring(8, 10);
		byte[] data08;
		byte[] data01;
		byte[] data04;
		String openTime;
		switch (code) {
		case "00":
			// Answers reply 00 with command 08 built from the address and the user's union ID
			// parsed as an int; a non-numeric ID throws, and mHandler catches it.
			data08 = SendDataUtils
					.getBinding08(
							address,
							Integer.parseInt(SocSharedPreUtil
									.getUserInfo(ConnectActivity.this)
									.getUnionId()));
			boolean res08 = service.wirteData(address,
					data08);
			SocLogUtils.d(TAG, "接收" + code
					+ "指令回应成功第08条指令发送" + res08);
			break;
		case "01":
			SocLogUtils.d(TAG, "01" + result);
			break;
		case "02":
			break;
		case "03":
			break;
		case "04":
			// Acts only on a closed-to-open change, so a repeated 04 reply neither replays the
			// animation nor adds a record.
			if (!isOpen) {
				img_up.startAnimation(openAnim);
				text_below_code.setText(R.string.open_lock);
				isOpen = true;
				// Only "0400" (command 04 followed by byte 00) is logged, with fingerprint "0000"
				// and the phone's clock; milliseconds become seconds, so 5,250 ms is stored as 5.
				if (result.substring(8, 12).equals("0400")) {
					long time = System.currentTimeMillis();
					openTime = SocTimeUlit
							.timeMillisToDateStr(time,
									getString(R.string.time_code));
					text_time.setText(openTime);
					text_time.setVisibility(View.VISIBLE);
					OrmliteTime mOrmliteTime = new OrmliteTime();
					mOrmliteTime.setFingerprintId("0000");
					mOrmliteTime
							.setLockId(mOrmliteBuletoothDao
									.queryAloneBuletooth(lockMac).get(0)
									.getLockId());
					mOrmliteTime.setBuleMac(lockMac);
					mOrmliteTime.setOpenTime(time / 1000);
					mOrmliteTimeDao.timeAdd(mOrmliteTime);
					sendPrintJilu(
							SocSharedPreUtil
									.getUserInfo(ConnectActivity.this).getId(),
							mOrmliteBuletoothDao
									.queryAloneBuletooth(lockMac).get(0)
									.getLockId(), "0000", time / 1000);
				}
			}
			break;
		case "05":
			break;
		case "06":
			break;
		case "07":
			// Chars 12-16 hold the fingerprint field: "ffff" means the lock closed, and any other
			// value means it opened with that fingerprint.
			if (result.substring(12, 16).equals("ffff")) {
				img_up.startAnimation(openAnim2);
				isOpen = false;
				text_below_code.setText(R.string.close_lock);
			} else {
				img_up.startAnimation(openAnim);
				isOpen = true;
				text_below_code.setText(R.string.open_lock);
			}
			// Everything after char 16 is the event time in seconds, read as hex bytes; it is
			// multiplied by 1000 only for display and stored as seconds.
			String time = result.substring(16, result.length());
			long t = SocUtil.byteArrayToInt(SocUtil.hexStringToBytes(time));
			String timeStr = SocTimeUlit.timeMillisToDateStr(t * 1000,
					getString(R.string.time_code));
			text_time.setText(timeStr);
			text_time.setVisibility(View.VISIBLE);
			OrmliteTime mOrmliteTime = new OrmliteTime();
			// The fingerprint field goes through SocUtil.string16to10string before it is stored
			// and reported, so records from 07 keep the converted form.
			String fid1 = result.substring(12, 16);
			fid1 = SocUtil.string16to10string(fid1);
			mOrmliteTime.setFingerprintId(fid1);
			int lid = mOrmliteBuletoothDao
					.queryAloneBuletooth(lockMac).get(0).getLockId();
			mOrmliteTime.setLockId(lid);
			mOrmliteTime.setBuleMac(lockMac);
			mOrmliteTime.setOpenTime(t);
			mOrmliteTimeDao.timeAdd(mOrmliteTime);
			SocLogUtils.d(TAG,
					mOrmliteTimeDao.queryAloneTime(lockMac).toString());
			sendPrintJilu(SocSharedPreUtil.getUserInfo(ConnectActivity.this)
					.getId(), lid, fid1, t);
			break;
		case "08":
			// The last two characters carry the activation status: 00 leads to command 01, 01
			// means activated and open, 02 means activated and locked; fe and any other value are
			// only logged.
			if (result.substring(result.length() - 2, result.length()).equals(
					"00")) {
				SocLogUtils.d(TAG, "未激活");
				data01 = SendDataUtils.getBinding01(address);
				boolean res = service.wirteData(address, data01);
				SocLogUtils.d(TAG, "接收" + code + "指令回应成功，"
						+ "第01条指令发送" + res);
			} else if (result.substring(result.length() - 2, result.length())
					.equals("fe")) {
				SocLogUtils.d(TAG, "指令无效或已被绑定");
			} else if (result.substring(result.length() - 2, result.length())
					.equals("01")) {
				SocLogUtils.d(TAG, "已激活开锁");
				isOpen = true;
				img_up.startAnimation(openAnim);
				// Both activated branches finish the connection through connectSuf, which sends 05
				// and then 06.
				connectSuf();
			} else if (result.substring(result.length() - 2, result.length())
					.equals("02")) {
				SocLogUtils.d(TAG, "已激活上锁");
				isOpen = false;
				connectSuf();
			} else {
				SocLogUtils.d(TAG, "指令无效或已被绑定");
			}
			break;
		case "09":
			img_dianliang.setVisibility(View.VISIBLE);
			text_c.setVisibility(View.VISIBLE);
			// Chars 12-14 select the icon set (01 gives the ic_ icons, 00 the ics_ icons) and
			// chars 14-16 give the level 00-04; for example "0103" draws ic_75 and saves level 3.
			if (result.substring(12, 14).equals("01")) {
				if (!result.substring(14, 16).equals(lastDianliang)) {
					lastDianliang = result.substring(14, 16);
					// Integer.parseInt reads the level as decimal, so a level with hex letters
					// throws here and mHandler catches it.
					SocSharedPreUtil.setbledianliang(ConnectActivity.this,
							Integer.parseInt(lastDianliang));
					switch (result.substring(14, 16)) {
					case "00":
						img_dianliang.setBackgroundResource(R.mipmap.ic_25);
						break;
					case "01":
						img_dianliang.setBackgroundResource(R.mipmap.ic_25);
						break;
					case "02":
						img_dianliang.setBackgroundResource(R.mipmap.ic_50);
						break;
					case "03":
						img_dianliang.setBackgroundResource(R.mipmap.ic_75);
						break;
					case "04":
						img_dianliang.setBackgroundResource(R.mipmap.ic_100);
						break;
					}
				}

			} else if (result.substring(12, 14).equals("00")) {

				if (!result.substring(14, 16).equals(lastDianliang)) {
					lastDianliang = result.substring(14, 16);
					// A level of "ff" is remembered as the last value, so repeats of it are
					// skipped, but it is neither saved nor drawn.
					if (!lastDianliang.equals("ff")) {
						SocSharedPreUtil.setbledianliang(ConnectActivity.this,
								Integer.parseInt(lastDianliang));
						switch (result.substring(14, 16)) {
						case "00":
							img_dianliang.setBackgroundResource(R.mipmap.ics_25);
							break;
						case "01":
							img_dianliang.setBackgroundResource(R.mipmap.ics_25);
							break;
						case "02":
							img_dianliang.setBackgroundResource(R.mipmap.ics_50);
							break;
						case "03":
							img_dianliang.setBackgroundResource(R.mipmap.ics_75);
							break;
						case "04":
							img_dianliang.setBackgroundResource(R.mipmap.ics_100);
							break;
						}
					}
				}
			}
			break;
		case "0a":
			// Reply 0a closes the screen, and onDestroy then unbinds and sends
			// ACTION_QUIT_CONNECT.
			finish();
			break;
		case "0b":
			break;
		case "0c":
			break;
		case "0d":
			break;
		}
	}

	private void deleteFingerrprint(int lockid) {
		// Builds a GET URL from the login token and lock id; the request is tagged with this
		// activity so onDestroy's cancelTag can cancel it.
		String url = SocOkHttpUtil
				.deleteallPrint(SocSharedPreUtil.getLoginToken(this), lockid);
		OkHttpUtils.get().tag(this).url(url).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						ToastUtils
								.showTextToast(getString(R.string.http_error));
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject obj = new JSONObject(response);
							SocLogUtils.d("okhttp", obj + "");
							obj.getInt("codeId");

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Reports one lock event (user id, lock id, fingerprint id, time in seconds) to the server
	 * after it has been saved locally; a network error shows a toast, and the request is not
	 * repeated.
	 */
	private void sendPrintJilu(int userId, int lockId, String printId,
			long timeSec) {
		String url = SocOkHttpUtil.getunlockRecordList(
				SocSharedPreUtil.getLoginToken(this), userId, lockId, printId,
				timeSec);
		OkHttpUtils.get().tag(this).url(url).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						ToastUtils
								.showTextToast(getString(R.string.http_error));
					}

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject obj = new JSONObject(response);
							SocLogUtils.d("okhttp", obj + "");
							obj.getInt("codeId");

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Boxed flag: reStart sets it false, and connectSuf sets it true.
	 */
	private Boolean isonline;

	private int lenth;

	/**
	 * 鉴权码弹窗
	 */
	private void openLock() {
		// setCancelable(false) runs after setCanceledOnTouchOutside(true), so neither the back key
		// nor an outside touch closes the dialog; only its two buttons do.
		final AlertDialog waitDialog = new AlertDialog.Builder(this).create();
		waitDialog.setCanceledOnTouchOutside(true);
		waitDialog.setCancelable(false);
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own layout while being shown.
		waitDialog.show();
		Window window = waitDialog.getWindow();
		window.setContentView(R.layout.dialog_huifu);
		final EditText edit_mima = (EditText) window
				.findViewById(R.id.edit_mima);
		final TextView text_exit = (TextView) window
				.findViewById(R.id.text_exit);
		final TextView text_sure = (TextView) window
				.findViewById(R.id.text_sure);

		text_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit_mima.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				waitDialog.dismiss();
			}
		});
		text_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed text must equal the stored login password; on a match command 04 is
				// written and the wave starts, and the lock's 04 reply then switches isOpen and
				// the animation. On a mismatch the dialog stays open with a toast.
				if (edit_mima
						.getText()
						.toString()
						.equals(SocSharedPreUtil
								.getLoginPassword(ConnectActivity.this))) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit_mima.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					byte[] msg04 = SendDataUtils
							.getBinding04(address);

					// Uses service without a null check, so this relies on the service still being
					// bound while the dialog is open.
					boolean res04 = service.wirteData(address,
							msg04);
					SocLogUtils.d(TAG, "第04条指令发送" + res04);
					waveAnim(ConnectActivity.this, rlXiu);
					waitDialog.dismiss();

				} else {
					ToastUtils.showTextToast(getString(R.string.password_error));
				}

			}
		});
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setWindowAnimations(R.style.dialogstyle);
		window.setDimAmount(0.0f);

		// open keyboard
		waitDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		waitDialog.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Resets the screen to its connecting state and clears isonline; the connect itself starts
	 * only when the service is bound, otherwise onServiceConnected starts it.
	 */
	private void reStart() {
		text_code.setText(R.string.lianjie_code1);
		text_below_code.setText(R.string.connecting);
		lay_jilutime.setVisibility(View.INVISIBLE);
		img_dianliang.setVisibility(View.INVISIBLE);
		text_c.setVisibility(View.INVISIBLE);
		if (operatingAnim != null) {
			img_xuanzhuan.startAnimation(operatingAnim);
		}
		img_click.setBackgroundResource(R.drawable.zhiwen_selector);
		isonline = false;
		if (service != null) {
			connectDevice(address);
		}
	}

	private void connectSuf() {
		text_code.setText(R.string.lianjie_code2);
		text_below_code.setText(R.string.connect_success);
		// Marks the screen online, writes 00FF through otaWirteCharacteristic and then sends
		// command 05; called from sendData case 08 and from online notice 22.
		service.otaWirteCharacteristic(address,
				SocUtil.hexStringToBytes("00FF"));
		isonline = true;
		img_xuanzhuan.clearAnimation();
		img_xuanzhuan.setVisibility(View.GONE);
		img_click.setBackgroundResource(R.drawable.zhiwen_selector2);
		lay_jilutime.setVisibility(View.VISIBLE);
		byte[] msg05 = SendDataUtils.getBinding05();
		service.wirteData(address, msg05);

		// Shows the newest stored open time for this lock, taken as the last element of
		// queryAloneTime, which holds seconds and is multiplied by 1000 for formatting.
		if (mOrmliteTimeDao == null || mOrmliteTimeDao.queryAllTime() == null) {
			text_time.setVisibility(View.INVISIBLE);
		} else if (mOrmliteTimeDao.queryAllTime().size() == 0) {
			text_time.setVisibility(View.INVISIBLE);
		} else {
			List<OrmliteTime> timeList = mOrmliteTimeDao
					.queryAloneTime(lockMac);
			if (timeList.size() == 0 || timeList == null) {
				text_time.setVisibility(View.INVISIBLE);
			} else {
				long time = timeList.get(timeList.size() - 1).getOpenTime();
				text_time.setText(SocTimeUlit.timeMillisToDateStr(time * 1000,
						getString(R.string.time_code)));
				text_time.setVisibility(View.VISIBLE);
			}
		}

		// Command 06 is sent one second after 05 on the main thread; it re-reads service and
		// lockMac at that time because onDestroy may have cleared service meanwhile.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				byte[] msg06 = SendDataUtils.getBinding06();
				SocLogUtils.d(TAG + "第06条指令", address + service);
				if (lockMac != null && service != null) {
					service.wirteData(lockMac, msg06);
				}
			}
		}, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mp != null) {
			mp.release();
		}
		// buleReady binds and registers only when the device has Bluetooth
		if (btConnect != null) {
			unbindService(btConnect);
			service = null;
			unregisterReceiver(mReceiver);
		}
		// Sent after unbinding, whether or not a service was bound.
		Intent intent = new Intent(BtConnectService.ACTION_QUIT_CONNECT);
		sendBroadcast(intent);
		// Cancels every pending OkHttp request tagged with this activity, from both sendPrintJilu
		// and deleteFingerrprint.
		OkHttpUtils.getInstance().cancelTag(this);
	}

	/**
	 * Values of Message.what for mHandler, posted by connectDevice and mReceiver.
	 */
	private final static int MSG_SCALE_BIND_CONNECT_FAIL = 0x961;
	private final static int MSG_SCALE_GET_SECRETKEY_TIMEOUT = 0x962;
	private final static int MSG_SCALE_GET_SUCCESS = 0x963;
	private final static int MSG_SCALE_GET_SUCCESS_CODE = 0x965;

	/**
	 * Receives the binder from bindService; onServiceConnected stores the service and makes the
	 * first connect attempt, because service was still null when buleReady ran.
	 */
	private class BtServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			service = ((BtConnectService.BaseServiceBinder) rawBinder).getService();
			connectDevice(address);
			SocLogUtils.d(TAG, "bind bluetooth connect service ok!");
		}

		/**
		 * Clearing service makes the null-checked paths (reStart, onClick back, the delayed 06
		 * write) skip their service calls.
		 */
		public void onServiceDisconnected(ComponentName classname) {
			service = null;
			SocLogUtils.d(TAG, "unbind bluetooth connect service ...");
		}
	}

	/**
	 * 锁 打开 关闭的按钮，添加动画
	 */
	private void waveAnim(Context context, final ViewGroup vgContainer) {
		// Draws one expanding ring: a copy of the write image, sized and placed like img_click,
		// fades from alpha 1 to 0 while scaling from 1.2 to 2.0 over 400 ms, and its listener
		// removes it afterwards.
		if (context == null || vgContainer == null) {return;}

		ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.mipmap.write);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.width = img_click.getWidth();
		lp.height = img_click.getHeight();

		imageView.setLayoutParams(lp);

		imageView.setX(img_click.getX());
		imageView.setY(img_click.getY());

		long duration = 400;

		PropertyValuesHolder pH0 = PropertyValuesHolder.ofFloat("alpha",  1f, 0.0f);
        PropertyValuesHolder pH1 = PropertyValuesHolder.ofFloat("scaleX", 1.2f, 2.0f);
        PropertyValuesHolder pH2 = PropertyValuesHolder.ofFloat("scaleY", 1.2f, 2.0f);

        ObjectAnimator wave_anim = ObjectAnimator.ofPropertyValuesHolder(imageView, pH0, pH1, pH2);
        wave_anim.setDuration(duration);
        AnimatorSet wave_anim_set = new AnimatorSet();
         wave_anim_set.playTogether(wave_anim);

 		//动画监听
 		wave_anim_set.addListener(new WaveAnimatarListener(imageView, vgContainer));
 		// Inserted at index 0 so the ring is drawn beneath the container's other children.
 		vgContainer.addView(imageView, 0);
 		imageView.setVisibility(View.VISIBLE);
 		wave_anim_set.setInterpolator(new LinearInterpolator());
 		wave_anim_set.start();
 		// Asks dHandler for the next wave; dHandler stops the chain once code reaches 3.
 		dHandler.sendEmptyMessage(1);
	}
	/**
	 * Static, so it keeps only the ring view and its container and holds no reference to the
	 * activity.
	 */
	private static class WaveAnimatarListener implements Animator.AnimatorListener {
		private View mAniView;
		private ViewGroup mViewGroup;

		public WaveAnimatarListener(View view, ViewGroup viewGroup) {
			mAniView = view;
			mViewGroup = viewGroup;
		}

		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if (mAniView == null || mViewGroup == null) {return ;}
			// The removal is posted so the view hierarchy changes after the current animation
			// callback has returned.
			mViewGroup.post(new Runnable() {
				@Override
				public void run() {
					mViewGroup.removeView(mAniView);
				}
			});
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}
	}
	/**
	 * 锁 动画 handler
	 */
	private Handler dHandler = new Handler() {
		// Each message 1 raises code and draws another wave after a 100 ms sleep on the main
		// thread; from code 1 this gives waves at 2 and 3, then stops.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (code < 3) {
					code++;
					try {
						Thread.sleep(100);
						waveAnim(ConnectActivity.this, rlXiu);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		};
	};

}
