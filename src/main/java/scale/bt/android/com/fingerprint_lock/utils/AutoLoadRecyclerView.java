/*
 * Pages a list: on each downward scroll it checks whether the last row is visible. If no load is
 * running, it sets a busy flag and calls the listener once. Only loadFinish clears the flag,
 * whatever its argument, so the screen must call it after every page or no further loads start.
 */
package scale.bt.android.com.fingerprint_lock.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A list that asks its onLoadMoreListener for the next page when it is scrolled to its last row.
 * The screen reports through loadFinish that the page has arrived.
 */
public class AutoLoadRecyclerView extends RecyclerView implements LoadFinishCallBack {
    private onLoadMoreListener loadMoreListener;
    private boolean isLoadingMore = false;

    public interface onLoadMoreListener {
        void loadMore();
    }

    public AutoLoadRecyclerView(Context context) {
        this(context, null);
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
                // The layout manager must be a LinearLayoutManager or the cast throws; with 20
                // items, seeing position 19 while scrolling down starts a load.
                if (dy > 0 && !isLoadingMore && loadMoreListener != null && manager != null
                        && manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
                    isLoadingMore = true;
                    loadMoreListener.loadMore();
                }
            }
        });
    }

    public void setLoadMoreListener(onLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void loadFinish(Boolean loadOk) {
        isLoadingMore = false;
    }
}
