/*
 * Shows at most the first three open/close records in a RecyclerView. Each row shows the lock's
 * display name, an open or close label and the formatted time. The lock list used for names
 * arrives separately through setdata and is searched by lock id on every bind, while the records
 * come from the list given to the constructor. Each row animates in once per new position, and a
 * tap passes the row's position to the listener registered with setOnItemClickListener.
 */
package scale.bt.android.com.fingerprint_lock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.bean.ZhiwenInfo;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteBuletooth;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteTime;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import scale.bt.android.com.fingerprint_lock.util.SocTimeUlit;

public class JiluTimeReAdapter extends RecyclerView.Adapter<JiluTimeReAdapter.MViewHolder> {
    /**
     * Supplies the time pattern string resource used when each record's time is formatted.
     */
    private Context context;
    private List<OrmliteTime> chartlist;
    /**
     * Empty until setdata is called; rows bound before then, or with no matching lock id, show no
     * name.
     */
    private List<OrmliteBuletooth> deviceName = new ArrayList<>();
    /**
     * Highest position animated so far; -1 lets position 0 animate on the first bind.
     */
    private int lastPosition = -1;
    /**
     * Starts empty; the constructor replaces it with the entries from
     * SocSharedPreUtil.getAllEmployeeInfo only when that call returns non-null.
     */
    private List<ZhiwenInfo> list = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;//声明自定义的接口

    public JiluTimeReAdapter(Context context, List<OrmliteTime> workerList) {
        if (SocSharedPreUtil.getAllEmployeeInfo(context) != null) {
            list = SocSharedPreUtil.getAllEmployeeInfo(context);
        }
        // The record list reference is kept as is, so later changes to it show once the adapter is
        // notified.
        this.chartlist = workerList;
        this.context = context;
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Plays the slide-in only for a position past the furthest one already animated, so rows
        // scrolled back into view do not animate again.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Replaces the lock list rather than merging into it; rows already on screen keep their old
     * names until they are bound again.
     */
    public void setdata(List<OrmliteBuletooth> deviceName1) {
        deviceName = deviceName1;
    }

    @Override
    public int getItemCount() {
        if (chartlist != null) {
            // Caps the count at three: five records show positions 0 to 2, and two records show
            // both. No footer row is added.
            return chartlist.size() > 2 ? 3 : chartlist.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onViewDetachedFromWindow(MViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops a slide-in still running on a holder that leaves the window, so it does not carry
        // over when the holder is reused.
        holder.rellay.clearAnimation();
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {    //创建一个viewHolder
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time, parent, false);
        MViewHolder myViewHolder = new MViewHolder(rootView);
        return myViewHolder;
    }

    /**
     * 绑定数据
     *
     * @param holder   ViewHolder
     * @param position 位置
     */
    @Override
    public void onBindViewHolder(final MViewHolder holder, final int position) {
        if (chartlist != null && chartlist.size() > 0) {
            // Positions only reach the capped count, so only the first three records of chartlist
            // are ever read.
            final OrmliteTime bean = chartlist.get(position);
            // Every device with a matching lock id writes the name, so the last match in the list
            // wins; with no match the name stays blank.
            holder.lockName1.setText("");
            for (int i = 0; i < deviceName.size(); i++) {
                if (bean.getLockId() == deviceName.get(i).getLockId()) {
                    if (deviceName.get(i).getLockName() != null && deviceName.get(i).getLockName().length() != 0) {
                        holder.lockName1.setText(deviceName.get(i).getLockName());
                    } else {
                        // With no name, the last five characters of the MAC are shown: for
                        // "AA:BB:CC:DD:EE:FF" that is substring(12, 17) = "EE:FF". The MAC needs
                        // at least five characters.
                        holder.lockName1.setText(deviceName.get(i).getLockMac().substring(deviceName.get(i).getLockMac().length() - 5, deviceName.get(i).getLockMac().length()));
                    }
                }
            }
            // The id "65535" (the lock's ffff in decimal) marks a normal close; any other is an open.
            if (bean.getFingerprintId().equals("65535")) {
                holder.lockCode1.setText(R.string.zhengchang_close);
            } else {
                holder.lockCode1.setText(R.string.zhengchang_open);
            }
            // Record times are in seconds, and multiplying by 1000L turns them into milliseconds
            // in long arithmetic, so 1,500,000,000 s becomes 1,500,000,000,000 ms without int
            // overflow.
            holder.lockTime1.setText(SocTimeUlit.timeMillisToDateStr(bean.getOpenTime() * 1000L, context.getString(R.string.time_code)));
            //调用点击事件,把当前position传递出去
            holder.rellay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time. The listener is called without
                    // a check, so it must be set before the first tap.
                    mOnItemClickListener.onItemClickListener(position);
                }
            });
            setAnimation(holder.rellay, position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position);
    }

    public class MViewHolder extends RecyclerView.ViewHolder {
        TextView lockCode1;
        TextView lockName1;
        TextView lockTime1;
        private RelativeLayout rellay;

        public MViewHolder(View contentView) {
            super(contentView);
            lockName1 = (TextView) contentView.findViewById(R.id.lockName1);
            lockTime1 = (TextView) contentView.findViewById(R.id.lockTime1);
            lockCode1 = (TextView) contentView.findViewById(R.id.lockCode1);
            rellay = (RelativeLayout) contentView.findViewById(R.id.rellay);
        }
    }
}
