/*
 * Adapts a list of stored fingerprints to ListView rows that show the fingerprint's nickname, or a
 * prefixed id when there is none, plus its bind time. Row views are reused through convertView,
 * and their TextViews are cached in a holder kept as the view's tag.
 */
package scale.bt.android.com.fingerprint_lock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteFingerprint;
import scale.bt.android.com.fingerprint_lock.util.SocTimeUlit;

public class ZhiwenAdapter extends BaseAdapter {
    public static final String TAG = "ZhiwenAdapter";
    private Context context;
    /**
     * The constructor replaces this empty default with its argument, so that argument must not be
     * null.
     */
    private List<OrmliteFingerprint> chartlist = new ArrayList<>();

    public ZhiwenAdapter(List<OrmliteFingerprint> list, Context context) {
        this.chartlist = list;
        this.context = context;
    }

    @Override
    public int getCount() {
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
        OrmliteFingerprint bean = chartlist.get(position);
        ViewDemoHolder holder;
        // Inflates and looks up the views only for a new row; a reused view already holds its
        // holder in the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_listchart, null);
            holder = new ViewDemoHolder();
            holder.lockName1 = (TextView) convertView.findViewById(R.id.lockName1);
            holder.lockTime1 = (TextView) convertView.findViewById(R.id.lockTime1);
            convertView.setTag(holder);
        } else {
            holder = (ViewDemoHolder) convertView.getTag();
        }
        // A null or empty nickname falls back to the prefix followed by the id, so fingerprint id
        // 3 reads "指纹 3".
        if (bean.getNickName() == null || bean.getNickName().equals("")) {
            holder.lockName1.setText("指纹 " + bean.getFingerprintId());
        } else {
            holder.lockName1.setText(bean.getNickName());
        }
        // Bind times are seconds, so they are scaled by 1000L into milliseconds before formatting.
        holder.lockTime1.setText(SocTimeUlit.timeMillisToDateStr(bean.getBindTime() * 1000L, "yyyy年MM月dd日 HH:mm:ss"));
        return convertView;
    }

    private class ViewDemoHolder {
        TextView lockName1;
        TextView lockTime1;
    }
}
