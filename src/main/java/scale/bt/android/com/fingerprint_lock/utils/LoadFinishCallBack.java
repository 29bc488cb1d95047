/*
 * Callback notified when a load completes, with a boxed Boolean result.
 */
package scale.bt.android.com.fingerprint_lock.utils;

public interface LoadFinishCallBack {
    void loadFinish(Boolean loadOk);
}
