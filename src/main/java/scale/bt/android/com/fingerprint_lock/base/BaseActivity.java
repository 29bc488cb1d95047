/*
 * Base for the app's screens, plus a reusable loading dialog. Each subclass registers itself with
 * the shared activity manager when created, and on Lollipop and later draws its content behind a
 * transparent status bar. showWaitDialog builds the dialog on its first call and only re-shows it
 * after that. closeWaitDialog stops the spinner, dismisses the dialog and drops it, so the next
 * show builds it again.
 */
package scale.bt.android.com.fingerprint_lock.base;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.application.ActivityManager;

public class BaseActivity extends AppCompatActivity{

    /**
     * Null means no dialog is built. closeWaitDialog resets it to null, so show and close are
     * expected to come in pairs.
     */
    private AlertDialog waitDialog;
    /**
     * Set only when the dialog is built. closeWaitDialog relies on it being non-null whenever
     * waitDialog is.
     */
    private ImageView animationIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getAppManager().addActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // Layout extends under the status bar while insets stay stable. Together with the
            // transparent colour below, content shows through the bar.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new AlertDialog.Builder(this).create();
            waitDialog.setCanceledOnTouchOutside(true);
            // Called after the touch-outside setting, so neither the back key nor an outside touch
            // cancels the dialog. Only closeWaitDialog ends it.
            waitDialog.setCancelable(false);
            // Shown before the custom layout is set, because the AlertDialog installs its own
            // content when first shown and would replace one set earlier.
            waitDialog.show();
            Window window = waitDialog.getWindow();
            window.setContentView(R.layout.waiting_loading);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);
            // Zero dim keeps the screen behind the dialog at full brightness.
            window.setDimAmount(0);
            animationIV = (ImageView) window.findViewById(R.id.img_animation);
            Animation circle_anim = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
            animationIV.startAnimation(circle_anim);
        } else {
            // Re-showing an existing dialog does not restart the animation.
            waitDialog.show();
        }
    }

    public void closeWaitDialog() {
        if (waitDialog != null) {
            animationIV.clearAnimation();
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

}
