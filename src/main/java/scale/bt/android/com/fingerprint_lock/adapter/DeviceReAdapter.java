/*
 * Feeds a RecyclerView with one row per stored Bluetooth lock, plus one trailing footer row that
 * shows the loaded message. The constructor keeps the caller's list, and getItemCount adds one
 * slot for the footer. onBindViewHolder either fills a lock row with its name and bind time or
 * turns the last position into the footer. Rows slide in from the bottom the first time each new
 * position is bound. A tap hands the row's view and its lock bean to the listener registered
 * through setOnItemClickListener.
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

import java.util.List;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteBuletooth;

public class DeviceReAdapter extends RecyclerView.Adapter<DeviceReAdapter.MViewHolder> {
    private Context context;
    private List<OrmliteBuletooth> chartlist;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on the very first
     * bind.
     */
    private int lastPosition = -1;
    private OnItemClickListener mOnItemClickListener;//声明自定义的接口

    public DeviceReAdapter(Context context, List<OrmliteBuletooth> workerList) {
        // The caller's list reference is kept as is, so later changes to it appear once the
        // adapter is notified.
        this.chartlist = workerList;
        this.context = context;
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Only positions beyond the furthest one already animated play the slide-in, so a row
        // scrolled back into view does not animate again; nothing here lowers lastPosition.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
    @Override
    public int getItemCount() {
        // The extra slot is the footer: three locks give four items, with position 3 as the
        // footer. An empty list still gives one item, but onBindViewHolder then binds nothing, so
        // that row stays as inflated.
        return chartlist != null ? chartlist.size() + 1 : 0;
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
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listchart, parent, false);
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
            // Holders are reused between lock rows and the footer, so every bind first restores
            // the lock-row visibility before deciding which kind of row this position is.
            holder.lockName1.setVisibility(View.VISIBLE);
            holder.lockTime1.setVisibility(View.VISIBLE);
            holder.load.setVisibility(View.GONE);
            if (position == getItemCount() - 1) {//最后一个item作为底部提示
                holder.lockName1.setVisibility(View.GONE);
                holder.lockTime1.setVisibility(View.GONE);
                holder.load.setVisibility(View.VISIBLE);
                holder.load.setText(R.string.loaded);
                holder.rellay.setOnClickListener(null);
            } else {
                final OrmliteBuletooth bean = chartlist.get(position);

                if (bean.getLockName() != null && bean.getLockName().length() != 0) {
                    holder.lockName1.setText(bean.getLockName());
                } else {
                    // With no name, the last four characters of the MAC are shown: for
                    // "AA:BB:CC:DD:EE:FF" that is substring(13, 17) = "E:FF". The MAC must then be
                    // at least four characters long.
                    holder.lockName1.setText(bean.getLockMac().substring(bean.getLockMac().length() - 4, bean.getLockMac().length()));
                }
                holder.lockTime1.setText(bean.getBindTime());
                //调用点击事件,把当前bean传递出去
                holder.rellay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is called without a check at tap time, so
                        // setOnItemClickListener must be called before any lock row can be tapped.
                        mOnItemClickListener.onItemClickListener(holder.rellay,bean);
                    }
                });
                setAnimation(holder.rellay, position);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
    public interface OnItemClickListener {
        void onItemClickListener(View view, OrmliteBuletooth bean);
    }

    public class MViewHolder extends RecyclerView.ViewHolder {
        TextView lockName1;
        TextView lockTime1;
        TextView load;
        private RelativeLayout rellay;

        public MViewHolder(View contentView) {
            super(contentView);
            lockName1 = (TextView) contentView.findViewById(R.id.lockName1);
            lockTime1 = (TextView) contentView.findViewById(R.id.lockTime1);
            load = (TextView) contentView.findViewById(R.id.load);
            rellay = (RelativeLayout) contentView.findViewById(R.id.rellay);
        }
    }
}
