/*
 * Keeps one process-wide stack that screens register with through addActivity. finishAllActivity
 * finishes every activity not already finishing and then empties the stack. appExit does the same
 * and then kills the process.
 */
package scale.bt.android.com.fingerprint_lock.application;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Keeps the app's open activities so that log-out and exit can finish them all.
 */
public class ActivityManager {
    private static Stack<Activity> activityStack = new Stack<Activity>();
    private static ActivityManager instance = new ActivityManager();

    private ActivityManager() {
    }

    public static ActivityManager getAppManager() {
        return instance;
    }

    /**
     * Nothing in this class removes a single entry; the stack is only emptied by
     * finishAllActivity.
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    //退出应用
    public void appExit(Context context) {
        finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
