/*
 * Shows a full-screen, focusable popup holding a rename row and an exit row. The rename row
 * forwards clicks to the caller's listener, while exit closes the popup without notifying it. Any
 * touch that reaches the root view outside the rows also dismisses the popup. A fully transparent
 * background drawable leaves the layout's own colours visible.
 */
package scale.bt.android.com.fingerprint_lock.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import scale.bt.android.com.fingerprint_lock.R;

public class LockWindow extends PopupWindow {

    private RelativeLayout change_name;
    private RelativeLayout exit;

    public LockWindow(Activity context, View.OnClickListener mOnClickListener) {
        super();
        // Inflated without a parent, so the MATCH_PARENT size set below, not the layout root's
        // params, decides the window size.
        View v = context.getLayoutInflater().inflate(R.layout.window_lock, null);
        this.change_name = (RelativeLayout) v.findViewById(R.id.change_name);
        this.exit = (RelativeLayout) v.findViewById(R.id.exit);
        change_name.setOnClickListener(mOnClickListener);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        setContentView(v);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                dismiss();
                return true;
            }
        });
    }
}
