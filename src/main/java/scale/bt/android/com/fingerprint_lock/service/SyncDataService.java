/*
 * Runs two background threads while the service is started: one logs in again with the saved
 * credentials and stores the returned token, and the other uploads local fingerprint records to
 * the server in batches and marks each batch as synced once the server accepts it. onStartCommand
 * starts each thread only if it is not already running. onDestroy stops both threads, unregisters
 * the broadcast receiver and cancels the OkHttp requests tagged with this service. A refresh-token
 * broadcast or a handler message wakes the token thread early from its timed wait. Binding returns
 * a binder that hands back the service instance.
 */
package scale.bt.android.com.fingerprint_lock.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpConstant;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.ormlite.OrmliteDatabaseHandler;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteFingerprint;
import scale.bt.android.com.fingerprint_lock.ormlite.dao.OrmliteFingerprintDao;
import scale.bt.android.com.fingerprint_lock.util.SocLogUtils;
import scale.bt.android.com.fingerprint_lock.util.SocPatternUtil;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import scale.bt.android.com.fingerprint_lock.util.SocUtil;

/**
 * 数据同步
 */
@SuppressLint("HandlerLeak")
public class SyncDataService extends Service {

	private static final String TAG = "SyncDataService";

	public static final String ACTION_REFRESH_TOKEN = "SyncDataService.ACTION_REFRESH_TOKEN";
	public static final String ACTION_SYNC_GOODS = "SyncDataService.ACTION_SYNC_GOODS";
	public static final String ACTION_SYNC_GOODS_END = "SyncDataService.ACTION_SYNC_GOODS_END";

	/**
	 * Replaced in startRefreshTokenThread only when null or once the old thread has set its quit
	 * flag; set to null by stopRefreshTokenThread.
	 */
	private RefreshTokenThread refreshThread;

	private Context mContext;

	private SyncDataHandler syncDataHandler;

	private static final int MSG_SYNC_DATA_RSF_TOKEN = 0X65;
	private static final int MSG_SYNC_FIRST_COMPLETE = 0x66;
	/**
	 * Largest number of fingerprint records sent in one upload request.
	 */
	private static final int SYNC_DATA_LEN = 30;
	private SyncFingerprintThread fingerprintThread;

	private SyncDataServiceBinder binder;

	@Override
	public IBinder onBind(Intent intent) {
		// Created on the first bind and reused for every later bind.
		if (binder == null) {
			binder = new SyncDataServiceBinder();
		}
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SocLogUtils.d(TAG, "SyncDataService onCreate ");
		// Registered here and unregistered in onDestroy, so the receiver lives for the service's
		// lifetime.
		registerReceiver(mGattStateReceiver, makeGattIntentFilter());
		mContext = this;
		syncDataHandler = new SyncDataHandler();
	}

	/** 刷新Token广播 */
	private final BroadcastReceiver mGattStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// A refresh-token broadcast cuts the token thread's current wait short; if no thread
			// exists it is ignored.
			if (action.equals(ACTION_REFRESH_TOKEN)) {
				if (refreshThread != null) {
					refreshThread.wakeUpThread();
				}
			}else if(action.equals(ACTION_SYNC_GOODS)){

			}
		}
	};

	private IntentFilter makeGattIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_REFRESH_TOKEN);
		intentFilter.addAction(ACTION_SYNC_GOODS);
		return intentFilter;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SocLogUtils.d(TAG, "SyncDataService onStartCommand ");
		// A start command can arrive many times; both start methods check the existing thread
		// first, so repeated starts do not create duplicate threads.
		startRefreshTokenThread();
		startFingerprintThread();
		return super.onStartCommand(intent, flags, startId);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        SocLogUtils.d(TAG, "SyncDataService onDestroy");
        // Each stop clears its thread's loop flag and interrupts its wait or sleep, so the loop
        // ends after the current pass; the null references let a later onStartCommand create fresh
        // threads.
        stopRefreshTokenThread();
        stopFingerprintThread();
        unregisterReceiver(mGattStateReceiver);
        OkHttpUtils.getInstance().cancelTag(this);
    }


	/**
	 * @name 开启刷新Token线程
	 */
	private void startRefreshTokenThread() {
		// isQuit becomes true only after run has left its loop, so a live thread that has not
		// finished is not replaced.
		if (refreshThread == null || refreshThread.isQuit()) {
			refreshThread = new RefreshTokenThread();
			refreshThread.start();
		}
	}

	/**
	 * @name 停止刷新Token线程
	 */
	private void stopRefreshTokenThread() {
		if (refreshThread != null) {
			refreshThread.stopThread();
			refreshThread = null;
		}
	}

	/**
	 * @name 开启指纹同步线程
	 */
	private void startFingerprintThread() {
		// A thread whose loop has ended reports not running and is replaced by a new one.
		if (fingerprintThread == null || !fingerprintThread.isRuning()) {
			fingerprintThread = new SyncFingerprintThread();
			fingerprintThread.start();
		}
	}

	/**
	 * @name 停止指纹同步线程
	 */
	private void stopFingerprintThread() {
		if (fingerprintThread != null) {
			fingerprintThread.stopThread();
			fingerprintThread = null;
		}
	}

	/**
	 * 刷新Token
	 */
	private class RefreshTokenThread extends Thread {
		private boolean isRuning = false;
		private boolean isQuit = false;
		private boolean isStart = false;
		/**
		 * Monitor for the timed wait: run holds it while refreshing and waiting, and wakeUpThread
		 * notifies on it to end the wait early.
		 */
		private Boolean sleepBitcond = true;

		/**
		 * 唤醒线程
		 */
		public void wakeUpThread() {
			// While a refresh is in progress the call returns at once and drops the wake-up,
			// instead of blocking on the monitor that run holds.
			if (isRuning == false) {
				synchronized (sleepBitcond) {
					sleepBitcond.notifyAll();
				}
			}
		}

		/**
		 * @name 线程休眠
		 */
		public void threadSleep(long value) {
			try {
				// Must be called while holding sleepBitcond, as run does; the wait releases the
				// monitor so wakeUpThread can notify. An interrupt from stopThread is caught here,
				// and the loop then re-checks isStart.
				sleepBitcond.wait(value);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		/**
		 * @name 停止线程
		 */
		public void stopThread() {
			isStart = false;
			interrupt();
		}

		/**
		 * @name 判断线程是否退出
		 * @return
		 */
		public boolean isQuit() {
			return isQuit;
		}

		@Override
		public void run() {
			isStart = true;
			SocLogUtils.d(TAG, "刷新Token开始....");
			while (isStart) {
				// The refresh and the wait that follows share one synchronized block, so
				// wakeUpThread can only take the monitor once the thread is waiting.
				synchronized (sleepBitcond) {
					// If doRefreshToken throws, this 30 s default stays and the pass is retried 30
					// s later; a successful login returns 30 minutes instead.
					long sleepTime = 30 * 1000;
					try {
						sleepTime = doRefreshToken();
					} catch (Exception e) {
						e.printStackTrace();
					}
					isRuning = false;
					threadSleep(sleepTime);
				}
			}
			isQuit = true;
			SocLogUtils.d(TAG, "刷新Token线程结束！");
		}

		private long doRefreshToken() throws Exception {
			isRuning = true;
			long sleepTime = 30 * 1000;
			// Network type 0 means no connection; then no request is made and the default 30 s is
			// returned.
			if (SocUtil.getNetWorkType(mContext) != 0) {
				SocLogUtils.d(TAG, "刷新Token失败! 重新登录");
				String loginJson = "";
				if (SocSharedPreUtil.isShopOwnerLogin(mContext)) {
					String name;
					// Only with the shop-owner flag set: the login name is used, or the saved
					// email when the name is null or empty. A phone number goes through login and
					// an email through loginEmail; any other name leaves the JSON empty.
					if (SocSharedPreUtil.getLoginName(mContext) == null
							|| SocSharedPreUtil.getLoginName(mContext).equals(
									"")) {
						name = SocSharedPreUtil.getEmail(mContext);
					} else {
						name = SocSharedPreUtil.getLoginName(mContext);
					}
					String password = SocSharedPreUtil.getLoginPassword(mContext);
					if(SocPatternUtil.isMobilePhone(name.trim())){
						loginJson = SocOkHttpUtil.login(name, password);
					}else if(SocPatternUtil.isEmail(name.trim())){
						loginJson = SocOkHttpUtil.loginEmail(name, password);
					}
				}
				// Runs synchronously on this thread and is tagged with the service, so the
				// cancelTag call in onDestroy aborts it.
				Response response = OkHttpUtils.post().tag(mContext).url(SocOkHttpConstant.SERVER_IP + SocOkHttpConstant.login).addParams("json", loginJson)
						.build().execute();
				if (response != null) {
					if (response.isSuccessful()) {
						String json = response.body().string();
						JSONObject json1 = new JSONObject(json);
						int codeId = json1.getInt("codeId");
						// codeId 1 marks success: dataObject holds the new token, which is saved,
						// and the next pass waits REFRESH_TOKEN_TIME. Any other code or an
						// unsuccessful response keeps the 30 s retry.
						if (codeId == 1) {
							SocLogUtils.d(TAG, "重新登录成功");
							String token = json1
									.getString("dataObject");
							SocSharedPreUtil.saveLoginToken(mContext, token);
							SocSharedPreUtil.setShopOwnerLogin(mContext, true);
							sleepTime = REFRESH_TOKEN_TIME;
							isRuning = false;
						}
					}
				}
			} else {
				isRuning = false;
			}
			return sleepTime;
		}
	}

	/**
	 * 唤醒刷新Token线程的Handler
	 */
	private class SyncDataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SYNC_DATA_RSF_TOKEN:
				if (refreshThread != null) {
					refreshThread.wakeUpThread();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Wait after a successful re-login: 30 × 60 × 1000 ms = 30 minutes.
	 */
	private static final long REFRESH_TOKEN_TIME = 30 * 60 * 1000;
	/**
	 * Base interval for the fingerprint thread: it waits 30 s when offline and a tenth of this (3
	 * s) between passes.
	 */
	private static final long SYNC_DATA_TASK_SLEEP = 30 * 1000;

	/**
	 * 绑定服务类
	 */
	public class SyncDataServiceBinder extends Binder {
		public SyncDataService getService() {
			return SyncDataService.this;
		}
	}

	/**
	 * 同步指纹
	 * 
	 */
	private class SyncFingerprintThread extends Thread {
		private boolean isRuning;

		/**
		 * 停止线程
		 */
		public void stopThread() {
			// Clearing the flag ends the loop after the current pass; the interrupt cuts a sleep
			// short, and the caught exception lets the flag be re-checked.
			isRuning = false;
			interrupt();
		}

		/**
		 * 判断线程是否在运行
		 * 
		 * @return
		 */
		public boolean isRuning() {
			return isRuning;
		}

		/**
		 * 线程休眠
		 * 
		 * @param time
		 */
		private void syncSleep(int time) {
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			isRuning = true;
			SocLogUtils.d(TAG, "开启数据同步线程....");
			while (isRuning) {
				// No DAO can be used until the database handler exists, so the thread polls every
				// 10 s.
				if (OrmliteDatabaseHandler.getInstance() == null) {
					syncSleep(10 * 1000);
					continue;
				}

				int netStatus = SocUtil.getNetWorkType(SyncDataService.this);
				if (netStatus == 0) {// 当前无网络，下次再继续
					syncSleep((int) SYNC_DATA_TASK_SLEEP);
					continue;
				}

				// Exceptions from the query or the upload are only logged, so one failed pass does
				// not end the thread.
				try {
					OrmliteFingerprintDao fingerprintDao = new OrmliteFingerprintDao();
					List<OrmliteFingerprint> syncFingerprintList = fingerprintDao.querySynoFingerprint(0);
					if (syncFingerprintList != null && syncFingerprintList.size() > 0) {
						doUpdateLocalFingerprintsToServer(fingerprintDao,syncFingerprintList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				syncSleep((int) SYNC_DATA_TASK_SLEEP / 10);
			}
			isRuning = false;
			SocLogUtils.d(TAG, "停止数据同步线程！");
		}

		/**
		 * 同步本地指纹到服务器
		 * 
		 * @param fingerprintDao
		 * @param fingerprintList
		 * @throws Exception
		 */
		private void doUpdateLocalFingerprintsToServer(OrmliteFingerprintDao fingerprintDao,List<OrmliteFingerprint> fingerprintList)throws Exception {
			List<OrmliteFingerprint> tmpList = new ArrayList<OrmliteFingerprint>();
			// The batch count is the ceiling of size / SYNC_DATA_LEN: 65 records give 65/30+1 = 3
			// batches (0–30, 30–60, 60–65), 60 records give exactly 2, and 30 or fewer give 1.
			int unitCnt = 1;
			int iCnt = fingerprintList.size();
			if (iCnt > SYNC_DATA_LEN) {
				if (iCnt % SYNC_DATA_LEN == 0) {
					unitCnt = iCnt / SYNC_DATA_LEN;
				} else {
					unitCnt = iCnt / SYNC_DATA_LEN + 1;
				}
			}
			for (int j = 0; j < unitCnt; j++) {
				// tmpList is reused for every batch, so it is cleared and refilled by copying each
				// subList range.
				tmpList.clear();
				// The last batch takes everything left, which covers a shorter remainder.
				if (j == unitCnt - 1) {
					tmpList.addAll(fingerprintList.subList(j * SYNC_DATA_LEN,
							fingerprintList.size()));
				} else {
					tmpList.addAll(fingerprintList.subList(j * SYNC_DATA_LEN,
							(j + 1) * SYNC_DATA_LEN));
				}
				int size=tmpList.size();
				for (int i = 0; i < size; i++) {
					// A record whose fingerprint ID is "0001" triggers a server delete-all for its
					// lock before the batch is uploaded, once for each such record.
					if(tmpList.get(i).getFingerprintId().equals("0001")){
						deleteFingerrprint(tmpList.get(i).getLockId());
					}
				}
				String updateUrl = "https://cloud.example/lock-unit/api/v2/lockService/uploadFingerPintList";
				String fingerprintJson = sendfingerPrintList(SocSharedPreUtil.getLoginToken(mContext),
						  SocSharedPreUtil.getUserInfo(mContext).getUnionId(), tmpList);
				SocLogUtils.d(TAG, "***" + fingerprintJson);
				// Records are passed to fingerprintUpdate only when the server answers codeId 1;
				// otherwise none in the batch are updated locally.
				Response response = OkHttpUtils.post().tag(mContext).url(updateUrl).addParams("json", fingerprintJson).build().execute();
				if (response != null) {
					if (response.isSuccessful()) {
						String strJson = response.body().string();
						JSONObject dataJson = new JSONObject(strJson);
						int codeId = dataJson.getInt("codeId");
						if (codeId == 1) {
							for (int i = 0; i < tmpList.size(); i++) {
								SocLogUtils.d(TAG, tmpList.get(i).toString());
								fingerprintDao.fingerprintUpdate(tmpList.get(i));
								SocLogUtils.d(TAG, "上传指纹信息成功");
							}
						}else{
							SocLogUtils.d(TAG, "上传指纹信息失败");
						}
					}
				}
			}
		}

		/**
		 * Builds the upload body by concatenating strings: a token field and a fingerPrintList
		 * array with one object per record, each carrying the same userId. addTime is written as a
		 * bare number, printName repeats the fingerprint ID, and every element except the last is
		 * followed by a comma. An empty list gives an empty array.
		 */
		public String sendfingerPrintList(String token, String userId,List<OrmliteFingerprint> datalist) {
			StringBuilder params = new StringBuilder();
			// 拼接json字符串
			params.append("{");
			// token
			params.append("\"token\":" + "\"" + token + "\"");
			// fingerPrintList列表
			params.append(",\"fingerPrintList\":[");
			for (int i = 0; i < datalist.size(); i++) {
				StringBuilder list = new StringBuilder();
				// userId
				list.append("{\"userId\":" + "\"" + userId + "\"");
				// 锁ID
				list.append(",\"lockId\":" + "\"" + datalist.get(i).getLockId() + "\"");
			    // 指纹ID
				list.append(",\"printId\":" + "\"" + datalist.get(i).getFingerprintId() + "\"");
				// 绑定时间
				list.append(",\"addTime\":" + datalist.get(i).getBindTime());
				// 指纹名称
				list.append(",\"printName\":\"" + datalist.get(i).getFingerprintId() + "\"");
				list.append("}");
				if (i < datalist.size() - 1)
					list.append(",");
				params.append(list);
			}
			params.append("]}");
			return params.toString();
		}
	}
    // waits for the delete-all, so that it cannot reach the server after the upload that follows it
    private void deleteFingerrprint(int lockid) throws IOException {
        String delectUrl = SocOkHttpUtil.deleteallPrint(SocSharedPreUtil.getLoginToken(this),lockid);
        OkHttpUtils.get().tag(this).url(delectUrl).build().execute().close();
    }
}
