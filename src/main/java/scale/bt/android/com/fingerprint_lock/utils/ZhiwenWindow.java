/*
 * Shows a full-screen, focusable popup with rename, delete and exit rows. Rename and delete
 * forward clicks to the caller's listener. Exit, and any touch the root view receives outside the
 * rows, dismiss the popup. setdata decides whether the delete row appears and relies on the
 * constructor having already bound the rows.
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

public class ZhiwenWindow extends PopupWindow {

    private RelativeLayout change_name;
    private RelativeLayout exit;
    private RelativeLayout delete_zhiwen;

    public ZhiwenWindow(Activity context, View.OnClickListener mOnClickListener) {
        super();
        // Inflated without a parent, so the MATCH_PARENT size set below decides the window size.
        View v = context.getLayoutInflater().inflate(R.layout.window_zhiwen, null);
        this.change_name = (RelativeLayout) v.findViewById(R.id.change_name);
        this.delete_zhiwen = (RelativeLayout) v.findViewById(R.id.delete_zhiwen);
        this.exit = (RelativeLayout) v.findViewById(R.id.exit);
        change_name.setOnClickListener(mOnClickListener);
        delete_zhiwen.setOnClickListener(mOnClickListener);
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

    /**
     * true hides the delete row with GONE so that it takes no space, and false shows it; a null
     * argument throws NullPointerException when it is unboxed.
     */
    public void setdata(Boolean code){
        if(code){
            delete_zhiwen.setVisibility(View.GONE);
        }else{
            delete_zhiwen.setVisibility(View.VISIBLE);
        }
    }
}
