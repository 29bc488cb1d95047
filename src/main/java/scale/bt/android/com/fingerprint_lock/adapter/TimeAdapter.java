/*
 * Supplies ListView rows for lock open/close records: each row shows the record's fingerprint id,
 * a label picked from that id, and the record time. Row views are recycled through convertView,
 * and their looked-up TextViews are kept in a holder stored as the view's tag.
 */
package scale.bt.android.com.fingerprint_lock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteTime;
import scale.bt.android.com.fingerprint_lock.util.SocTimeUlit;

public class TimeAdapter extends BaseAdapter {
    public static final String TAG = "TimeAdapter";
    private Context context;
    private List<OrmliteTime> chartlist;

    public TimeAdapter(List<OrmliteTime> list, Context context) {
        this.chartlist = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list must be non-null; its size is the row count, with no footer row.
        return chartlist.size();
    }

    @Override
    public Object getItem(int position) {
        return chartlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrmliteTime bean = chartlist.get(position);
        ViewDemoHolder holder;
        // Views are inflated and looked up only for a new row, because a reused convertView
        // already carries its holder in the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_time, null);
            holder = new ViewDemoHolder();
            holder.lockName1 = (TextView) convertView.findViewById(R.id.lockName1);
            holder.lockTime1 = (TextView) convertView.findViewById(R.id.lockTime1);
            holder.lockCode1 = (TextView) convertView.findViewById(R.id.lockCode1);

            convertView.setTag(holder);
        } else {
            holder = (ViewDemoHolder) convertView.getTag();
        }
        holder.lockName1.setText(bean.getFingerprintId());

        // The id "0000" gets the phone-unlock label, "ffff" the normal-close label, and any other
        // id the fingerprint-unlock label. The id must not be null, since equals is called on it.
        if (bean.getFingerprintId().equals("0000")) {
            holder.lockCode1.setText("手机开锁");
        } else {
            if (bean.getFingerprintId().equals("ffff")) {
                holder.lockCode1.setText("正常关锁");
            } else {
                holder.lockCode1.setText("指纹开锁");
            }
        }
        // Stored times are seconds, so they are scaled by 1000L into milliseconds before
        // formatting with the fixed pattern.
        holder.lockTime1.setText(SocTimeUlit.timeMillisToDateStr(bean.getOpenTime() * 1000L, "yyyy年MM月dd日 HH:mm:ss"));

        return convertView;
    }

    private class ViewDemoHolder {
        TextView lockName1;
        TextView lockCode1;
        TextView lockTime1;


    }
}
