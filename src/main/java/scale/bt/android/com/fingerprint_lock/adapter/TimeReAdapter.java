/*
 * Lists lock open/close records in a RecyclerView, followed by a trailing footer row showing the
 * loaded message. For each record it finds a display name for the lock in the list given through
 * setdata and picks an action label in one of two modes chosen by the constructor's flag. It also
 * formats the record time. In the detailed mode, fingerprint ids are turned into names using the
 * entries SocSharedPreUtil returned at construction. Rows animate in once per new position, and a
 * tap passes the position to the listener set by setOnItemClickListener.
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
import scale.bt.android.com.fingerprint_lock.util.SocUtil;

public class TimeReAdapter extends RecyclerView.Adapter<TimeReAdapter.MViewHolder> {
    private Context context;
    private List<OrmliteTime> chartlist;
    /**
     * Lock list used to name each record. It is empty until setdata is called, so rows bound
     * before then, or with no matching lock id, show no name.
     */
    private List<OrmliteBuletooth> deviceName = new ArrayList<>();
    private int lastPosition = -1;
    /**
     * When true, rows only say close or open; when false, they also tell phone opens apart and
     * name the fingerprint used.
     */
    private boolean mcode = false;
    /**
     * Fingerprint entries read in the constructor; in detailed mode, records are matched against
     * them by lock id and fingerprint id.
     */
    private List<ZhiwenInfo> list = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;//声明自定义的接口
    private static final String openapp = "0000";//手机开锁
    private static final String close = "65535";//正常关锁

    public TimeReAdapter(Context context, List<OrmliteTime> workerList, boolean code) {
        // Only a non-null result replaces the empty default, so the lookup loop always has a list
        // to walk.
        if (SocSharedPreUtil.getAllEmployeeInfo(context) != null) {
            list = SocSharedPreUtil.getAllEmployeeInfo(context);
        }
        this.chartlist = workerList;
        this.context = context;
        this.mcode = code;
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
     * Replaces the whole lock list; rows already on screen keep their old names until they are
     * bound again.
     */
    public void setdata(List<OrmliteBuletooth> deviceName1) {
        deviceName = deviceName1;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer: ten records give eleven items, with position 10 as the
        // footer. An empty list gives one item that binds nothing and stays as inflated.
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
            // Holders move between record rows and the footer, so each bind first restores the
            // record-row visibility before choosing a layout.
            holder.lockName1.setVisibility(View.VISIBLE);
            holder.lockTime1.setVisibility(View.VISIBLE);
            holder.lockCode1.setVisibility(View.VISIBLE);
            holder.view_input.setVisibility(View.VISIBLE);
            holder.load.setVisibility(View.GONE);
            if (position == getItemCount() - 1) {//最后一个item作为底部提示
                holder.lockName1.setVisibility(View.GONE);
                holder.lockTime1.setVisibility(View.GONE);
                holder.lockCode1.setVisibility(View.GONE);
                holder.view_input.setVisibility(View.GONE);
                holder.load.setVisibility(View.VISIBLE);
                holder.load.setText(R.string.loaded);
                // The footer stands for no record, so any listener left on this holder by a record
                // row is removed.
                holder.rellay.setOnClickListener(null);
            } else {
                final OrmliteTime bean = chartlist.get(position);
                // The last device with a matching lock id wins; with no match, the name stays blank.
                holder.lockName1.setText("");
                for (int i = 0; i < deviceName.size(); i++) {
                    if (bean.getLockId() == deviceName.get(i).getLockId()) {
                        if (deviceName.get(i).getLockName() != null && deviceName.get(i).getLockName().length() != 0) {
                            holder.lockName1.setText(deviceName.get(i).getLockName());
                        } else {
                            // With no name, the last five characters of the MAC are shown: for
                            // "AA:BB:CC:DD:EE:FF" that is substring(12, 17) = "EE:FF". The MAC
                            // needs at least five characters.
                            holder.lockName1.setText(deviceName.get(i).getLockMac().substring(deviceName.get(i).getLockMac().length() - 5, deviceName.get(i).getLockMac().length()));
                        }
                    }
                }
                // The flag changes the outcome for the same id: a record with id "0000" reads as
                // an open when mcode is true, but gets the phone-open label when mcode is false.
                if (mcode) {
                    if (bean.getFingerprintId().equals(close)) {
                        holder.lockCode1.setText(R.string.zhengchang_close);
                    } else {
                        holder.lockCode1.setText(R.string.zhengchang_open);
                    }
                } else {
                    if (bean.getFingerprintId().equals(openapp)) {
                        holder.lockCode1.setText(R.string.phone_open);
                    } else if (bean.getFingerprintId().equals(close)) {
                        holder.lockCode1.setText(R.string.zhengchang_close);
                    } else {
                        // The raw fingerprint id is shown first and stays only if no stored entry
                        // matches both this lock id and this fingerprint id.
                        holder.lockCode1.setText(bean.getFingerprintId());

                        for (int i = 0; i < list.size(); i++) {
                            // Each stored print id is run through SocUtil.addZeroForNum before it
                            // is compared, but a match with no name shows the unmodified
                            // getPrintId value. Later matches overwrite earlier ones.
                            String printid = SocUtil.addZeroForNum(list.get(i).getPrintId());
                            if (list.get(i).getLockId() == bean.getLockId()) {
                                if (printid.equals(bean.getFingerprintId())) {
                                    if (list.get(i).getPrintName() != null && !list.get(i).getPrintName().equals("")) {
                                        holder.lockCode1.setText(list.get(i).getPrintName());
                                    } else {
                                        holder.lockCode1.setText(list.get(i).getPrintId());
                                    }
                                }
                            }
                        }
                    }
                }

                // Seconds are scaled by 1000L into milliseconds before formatting with the fixed
                // pattern.
                holder.lockTime1.setText(SocTimeUlit.timeMillisToDateStr(bean.getOpenTime() * 1000L, "yyyy.MM.dd HH:mm:ss"));

                //调用点击事件,把当前position传递出去
                holder.rellay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is called without a check, so it must be set before the
                        // first tap.
                        mOnItemClickListener.onItemClickListener(position);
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
        void onItemClickListener(int position);
    }

    public class MViewHolder extends RecyclerView.ViewHolder {
        TextView lockName1;
        TextView lockCode1;
        TextView lockTime1;
        TextView load;
        View view_input;
        private RelativeLayout rellay;

        public MViewHolder(View contentView) {
            super(contentView);
            lockName1 = (TextView) contentView.findViewById(R.id.lockName1);
            lockTime1 = (TextView) contentView.findViewById(R.id.lockTime1);
            lockCode1 = (TextView) contentView.findViewById(R.id.lockCode1);
            load = (TextView) contentView.findViewById(R.id.load);
            view_input = contentView.findViewById(R.id.view_input);
            rellay = (RelativeLayout) contentView.findViewById(R.id.rellay);
        }
    }
}
