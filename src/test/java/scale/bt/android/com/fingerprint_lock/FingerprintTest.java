package scale.bt.android.com.fingerprint_lock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import scale.bt.android.com.fingerprint_lock.activity.ChangeNameActivity;
import scale.bt.android.com.fingerprint_lock.activity.ZhiwenActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;

/** Job 11: the fingerprints of a lock, listed page by page, searched and renamed. */
public class FingerprintTest extends CloudData {

    private ZhiwenActivity fingerprints(String phone, String... ids) throws Exception {
        user(phone);
        prints(lock("A1B2C3D4E6" + phone.substring(9), "Door"), ids);
        click(settings(login(phone, "secret1"), 0), R.id.text_fingerprint);
        return next(ZhiwenActivity.class);
    }

    @Test
    public void fingerprintsAreListedSearchedAndRenamed() throws Exception {
        ZhiwenActivity screen = fingerprints("13800000111", "0003", "0004");
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor("fingerprints", () -> rows(list, R.id.lockName1).equals(Arrays.asList("0003", "0004")));
        type(screen, R.id.edt_search, "4");
        waitFor("search", () -> rows(list, R.id.lockName1).equals(Arrays.asList("0004")));
        type(screen, R.id.edt_search, "");

        waitFor("all again", () -> list.getChildCount() == 3);
        list.getChildAt(0).findViewById(R.id.rellay).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.change_name).performClick();
        ChangeNameActivity change = next(ChangeNameActivity.class);
        click(change, R.id.text_sure);
        assertEquals(app.getString(R.string.input_f_new_name), ShadowToast.getTextOfLatestToast());
        type(change, R.id.edit_name, "Thumb");
        click(change, R.id.text_sure);
        waitFor("rename", change::isFinishing);
        assertEquals("Thumb", call(SocOkHttpUtil.getLockPrintByPage(token, change.getIntent().getIntExtra("lockId", 0), 1))
                .getJSONObject("dataObject").getJSONArray("data").getJSONObject(0).getString("printName"));
        shadowOf(screen).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), null);
        waitFor("renamed", () -> rows(list, R.id.lockName1).equals(Arrays.asList("Thumb", "0004")));
    }

    @Test
    public void scrollingLoadsTheNextPageUntilTheEndAndPullingStartsOver() throws Exception {
        String[] ids = new String[12];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.valueOf(1001 + i);
        }
        ZhiwenActivity screen = fingerprints("13800000112", ids);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor("page 1", () -> list.getAdapter().getItemCount() == 11 && list.getChildCount() > 0);
        list.scrollBy(0, 10000);
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 13);
        list.scrollBy(0, 10000);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor("page 1 again", () -> !swipe.isRefreshing());
        assertEquals(11, list.getAdapter().getItemCount());
        list.scrollBy(0, 10000);
        waitFor("page 2 again", () -> list.getAdapter().getItemCount() == 13);
    }
}
