/*
 * Builds a full-screen, focusable popup from a layout with two option rows and a cancel row. Both
 * option rows report clicks to the caller's listener, which has to tell them apart by view.
 * Cancel, and any touch the root view receives outside those rows, dismiss the popup without
 * notifying the caller. A fully transparent background drawable leaves the layout's own colours
 * visible, and the PopupAnimation style animates showing and hiding.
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

public class AddCommodityGoodsPhotoPopupWindow extends PopupWindow {

    private RelativeLayout addphoto_by_album_ll;
    private RelativeLayout addphoto_by_takephoto_ll;
    private RelativeLayout cancel_ll;

    public AddCommodityGoodsPhotoPopupWindow(Activity context, View.OnClickListener mOnClickListener) {
        super();
        // Inflating with no parent drops the layout root's params, so the MATCH_PARENT size set
        // below decides the window size.
        View v = context.getLayoutInflater().inflate(R.layout.addcommodity_goodsphoto_popupwindow, null);
        this.addphoto_by_album_ll = (RelativeLayout) v.findViewById(R.id.addphoto_by_album_ll);
        this.addphoto_by_takephoto_ll = (RelativeLayout) v.findViewById(R.id.addphoto_by_takephoto_ll);
        this.cancel_ll = (RelativeLayout) v.findViewById(R.id.cancel_ll);
        addphoto_by_album_ll.setOnClickListener(mOnClickListener);
        addphoto_by_takephoto_ll.setOnClickListener(mOnClickListener);
        cancel_ll.setOnClickListener(new View.OnClickListener() {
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

            // Touches that no child row consumes reach the root, which dismisses on the first
            // event and consumes it.
            public boolean onTouch(View arg0, MotionEvent arg1) {
                dismiss();
                return true;
            }
        });
    }
}
