/*
 * Shows short messages through a single shared Toast that is reused, so a new message replaces the
 * text of the visible toast instead of queueing behind it. Every call does nothing while isShow is
 * false, and nothing in this class changes it from true. showToast also centres the toast, and
 * that gravity stays on the shared toast for later calls. It then cancels the toast after the
 * given milliseconds through a Handler bound to the thread that first loads this class.
 */
package scale.bt.android.com.fingerprint_lock.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import scale.bt.android.com.fingerprint_lock.application.ScaleApplication;

public class ToastUtils {

	/**
	 * 方式一：项目中会有多个Toast，并不是显示最后一个Toast，而是显示最后一个Toast的时长
	 * @param context
	 * @param msg
     */
	private static Toast toast;
	private static boolean isShow = true;
	
	public static void showTextToast(Context context,String msg) {
		if (isShow) {
			if (toast == null) {
				// The application context keeps the cached toast from holding an Activity; the
				// context from the first call is kept for later calls.
				toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
			} else {
				toast.setText(msg);
			}
			toast.show();
		}
	}

	/**
	 * 方式一：项目中会有多个Toast，并不是显示最后一个Toast，而是显示最后一个Toast的时长
	 * @param msg
	 */
	public static void showTextToast(String msg){
		if (isShow){
			if (toast == null){
				toast = Toast.makeText(ScaleApplication.getInstance().getApplicationContext(),msg,Toast.LENGTH_SHORT);
			}else{
				toast.setText(msg);
			}
			toast.show();
		}
	}

	/**
	 * 方式一：项目中会有多个Toast，并不是显示最后一个Toast，而是显示最后一个Toast的时长
	 * @param msg
	 */
	public static void showTextToast(String msg,int showTime){
		if (isShow){
			if (toast == null){
				toast = Toast.makeText(ScaleApplication.getInstance(),msg,showTime);
			}else{
				toast.setText(msg);
				toast.setDuration(showTime);
			}
			toast.show();
		}
	}


	/**
	 * 方式二：handler
	 * @param text
	 * @param duration
     */
	private static Handler mHandler = new Handler();
	private static Runnable r = new Runnable() {
		@Override
		public void run() {
			toast.cancel();
		}
	};
	public static void showToast(String text, int duration) {
		// Removing the pending cancel first means only the newest duration counts: a 1000 ms call
		// followed 500 ms later by a 2000 ms call hides the toast at 2500 ms.
		mHandler.removeCallbacks(r);
		if (toast != null)
			toast.setText(text);
		else
			toast = Toast.makeText(ScaleApplication.getInstance(), text, Toast.LENGTH_LONG);
		mHandler.postDelayed(r, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
