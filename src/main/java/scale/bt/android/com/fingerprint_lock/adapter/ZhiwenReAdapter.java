/*
 * Shows the stored fingerprints in a RecyclerView, one row each, followed by a trailing footer
 * that shows the loaded message. Each row displays the nickname, or a resource prefix plus the
 * fingerprint id when there is none, and the bind time formatted with a resource pattern. Rows
 * slide in once per new position. A tap hands the row view and its fingerprint bean to the
 * listener set through setOnItemClickListener.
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
import scale.bt.android.com.fingerprint_lock.ormlite.beans.OrmliteFingerprint;
import scale.bt.android.com.fingerprint_lock.util.SocTimeUlit;

public class ZhiwenReAdapter extends RecyclerView.Adapter<ZhiwenReAdapter.MViewHolder> {
    private Context context;
    private List<OrmliteFingerprint> chartlist;
    /**
     * Highest position animated so far; -1 lets position 0 animate on the first bind.
     */
    private int lastPosition = -1;
    private OnItemClickListener mOnItemClickListener;//声明自定义的接口

    public ZhiwenReAdapter(Context context, List<OrmliteFingerprint> workerList) {
        // The caller's list reference is kept, so later changes to it appear after the adapter is
        // notified.
        this.chartlist = workerList;
        this.context = context;
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Only a position past the furthest one already animated plays the slide-in, so rows
        // scrolled back into view stay still.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
    @Override
    public int getItemCount() {
        // The extra slot is the footer: two fingerprints give three items, with position 2 as the
        // footer. An empty list gives one item that binds nothing.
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
            // Holders move between fingerprint rows and the footer, so each bind first restores
            // the row visibility before deciding which layout this position gets.
            holder.lockName1.setVisibility(View.VISIBLE);
            holder.lockTime1.setVisibility(View.VISIBLE);
            holder.load.setVisibility(View.GONE);
            if (position == getItemCount() - 1) {//最后一个item作为底部提示
                holder.lockName1.setVisibility(View.GONE);
                holder.lockTime1.setVisibility(View.GONE);
                holder.load.setVisibility(View.VISIBLE);
                holder.load.setText(R.string.loaded);
                // the footer is no fingerprint; drop the listener a fingerprint row left on it
                holder.rellay.setOnClickListener(null);
            } else {
                final OrmliteFingerprint bean = chartlist.get(position);
                // A null or empty nickname falls back to the zhiwen_name string followed by the
                // id, so fingerprint id 2 shows that prefix with 2 appended.
                if (bean.getNickName() == null || bean.getNickName().equals("")) {
                    holder.lockName1.setText(context.getString(R.string.zhiwen_name) + bean.getFingerprintId());
                } else {
                    holder.lockName1.setText(bean.getNickName());
                }


                // Bind times are seconds, so they are scaled by 1000L into milliseconds before
                // formatting with the time_code pattern.
                holder.lockTime1.setText(SocTimeUlit.timeMillisToDateStr(bean.getBindTime() * 1000L, context.getString(R.string.time_code)));

                holder.rellay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is called without a check, so setOnItemClickListener must
                        // be called before a fingerprint row is tapped.
                        mOnItemClickListener.onItemClickListener(holder.rellay, bean);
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
        void onItemClickListener(View view, OrmliteFingerprint bean);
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
