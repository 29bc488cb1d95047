/*
 * Downloads an APK from the URL in the start intent into the SD-card APK directory, shows progress
 * in a single notification, and then opens the system installer for the file. While a download
 * runs, isRuning makes onStartCommand ignore new starts; the download callbacks clear it when the
 * download completes or fails. onDestroy cancels the request through its tag.
 */
package scale.bt.android.com.fingerprint_lock.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.util.SocLogUtils;
import scale.bt.android.com.fingerprint_lock.util.SocSdcardUtils;
import scale.bt.android.com.fingerprint_lock.utils.ToastUtils;

/**
 * 
 * apk更新
 */
public class UpdateService extends Service {
	private static final String TAG = "UpdateService";

	private NotificationCompat.Builder builder;
	private NotificationManager notificationManager;
	/**
	 * 保存下载的APK文件
	 */
	public static final String APK_FILE_NAME = "fingerprint_lock.apk";
	/**
	 * 应用名称
	 */
	public static final String APP_NAME = "指纹锁";

	private String apkURL;

	/**
	 * Last percentage shown; starting at -1 makes the first progress callback, even one at 0 %,
	 * update the notification.
	 */
	private int mProceess = -1;

	private boolean isRuning = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(this);
	}

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start that arrives while a download is running is ignored, so a repeated request does
		// not begin a second download of the same file.
		if (!isRuning) {
			SocLogUtils.d(TAG, "UpdateService onStartCommand ");
			isRuning = true;
			// A null intent carries no URL, so the service reports the error and stops.
			if (intent == null) {
				notifyUser("下载地址错误", 0);
				stopSelf();
				isRuning = false;
			} else {
				apkURL = intent.getStringExtra("apkUrl");
				// The builder must exist before the first notifyUser call, because notifyUser does
				// nothing while it is null.
				initNotify();
				initFileDir();
				notifyUser("下载开始", 0);
				ToastUtils.showTextToast("开始下载...");
				startDownload();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 初始化文件存储目录
	 */
	private void initFileDir() {
		if (SocSdcardUtils.isExistSdcard()) {
			File f = new File(SocSdcardUtils.SOC_APK_DIR);
			if (!f.exists()) {
				new File(SocSdcardUtils.SOC_APK_DIR).mkdirs();
			}
		} else {
			SocLogUtils.e(TAG, "下载apk更新，sd卡不存在！");
		}

	}

	/**
	 * 初始化通知对象
	 */
	private void initNotify() {
		builder = new NotificationCompat.Builder(this);
		builder.setContentTitle("指纹锁");
		builder.setSmallIcon(R.mipmap.icon_app).setLargeIcon(
				BitmapFactory
						.decodeResource(this.getResources(),
								R.mipmap.icon_app));
		builder.setAutoCancel(true);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentIntent(PendingIntent.getActivity(this, 0,
				new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * 下载apk
	 */
	private void startDownload() {
		OkHttpUtils.get().tag(this).url(apkURL).build()
				.execute(new FileCallBack(SocSdcardUtils.SOC_APK_DIR,APK_FILE_NAME) {
					int fProgress = 0;
					@Override
					public void inProgress(float progress, long total, int id) {
						super.inProgress(progress, total, id);
						// progress is a fraction, so 0.456 becomes 45; the notification is
						// refreshed only when this whole percentage changes.
						fProgress = (int) (progress * 100);
						if (fProgress != mProceess) {
							mProceess = fProgress;
							notifyUser("正在下载", mProceess);
						}
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						notifyUser("下载失败", fProgress);
						stopSelf();
						isRuning = false;
					}

					@Override
					public void onResponse(File response, int id) {
						notifyUser("下载完成", 100);
						stopSelf();
						File apkFiles=new File(SocSdcardUtils.SOC_APK_DIR+"/"+APK_FILE_NAME);
						Intent installAPKFile=new Intent(Intent.ACTION_VIEW);
						installAPKFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						installAPKFile.setDataAndType(Uri.parse("file://" + apkFiles.getAbsolutePath()), "application/vnd.android.package-archive");
						startActivity(installAPKFile);
						if(notificationManager!=null){
							notificationManager.cancelAll();
						}
						isRuning = false;
					}
				});
	}

	private void notifyUser(String result, int process) {
		if (builder != null) {
			// Only values from 1 to 99 show a determinate bar; 0 and 100 or more clear it. At 100
			// or more, tapping the notification opens the installer for the downloaded file.
			if (process > 0 && process < 100) {
				builder.setProgress(100, process, false);
			} else {
				builder.setProgress(0, 0, false);
			}
			if (process >= 100) {
				builder.setContentIntent(getContentIntent());
			}
			builder.setContentInfo(process + "%");
			builder.setContentText(result);
			// ID 0 is reused, so each call replaces the same notification.
			notificationManager.notify(0, builder.build());
		}

	}

	/**
	 * Wraps the same install intent used in onResponse, so tapping the finished notification opens
	 * the installer.
	 */
	private PendingIntent getContentIntent() {
		File apkFiles=new File(SocSdcardUtils.SOC_APK_DIR+"/"+APK_FILE_NAME);
		Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkFiles.getAbsolutePath()), "application/vnd.android.package-archive");
		PendingIntent restartIntent = PendingIntent.getActivity(this, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return restartIntent;
	}
}
