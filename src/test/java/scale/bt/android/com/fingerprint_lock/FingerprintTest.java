/*
 * Exercises the fingerprint list screen against the cloud: listing, search filtering, renaming
 * through the change-name screen, paging on scroll, pull-to-refresh, the local copy of all prints,
 * and closing without Bluetooth. Most tests seed a user, a lock and its prints through CloudData,
 * log in, and open the first lock's settings. From there they go to the fingerprint screen and
 * poll the RecyclerView until the expected rows show.
 */
package scale.bt.android.com.fingerprint_lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import scale.bt.android.com.fingerprint_lock.activity.ChangeNameActivity;
import scale.bt.android.com.fingerprint_lock.activity.ZhiwenActivity;
import scale.bt.android.com.fingerprint_lock.bean.ZhiwenInfo;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;

/** The fingerprints of a lock, listed page by page, searched and renamed. */
public class FingerprintTest extends CloudData {

    /**
     * The lock's MAC ends with the phone's digits from index 9, so 13800000111 gives A1B2C3D4E611
     * and each test gets its own lock; login uses secret1, and settings opens at position 0.
     */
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
        // Clearing the search brings back both prints, which the list shows as 3 children.
        type(screen, R.id.edt_search, "");

        waitFor("all again", () -> list.getChildCount() == 3);
        // The row's rellay area opens a popup, and its change_name item starts ChangeNameActivity.
        list.getChildAt(0).findViewById(R.id.rellay).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.change_name).performClick();
        ChangeNameActivity change = next(ChangeNameActivity.class);
        // Confirming with an empty name gives the input_f_new_name toast.
        click(change, R.id.text_sure);
        assertEquals(app.getString(R.string.input_f_new_name), ShadowToast.getTextOfLatestToast());
        type(change, R.id.edit_name, "Thumb");
        click(change, R.id.text_sure);
        // Once the rename is saved the change screen finishes, and the server's first print on
        // page 1 then reads Thumb.
        waitFor("rename", change::isFinishing);
        assertEquals("Thumb", call(SocOkHttpUtil.getLockPrintByPage(token, change.getIntent().getIntExtra("lockId", 0), 1))
                .getJSONObject("dataObject").getJSONArray("data").getJSONObject(0).getString("printName"));
        // Robolectric does not route an activity result back by itself, so it is handed to the
        // list screen, which then shows Thumb in place of 0003.
        shadowOf(screen).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), null);
        waitFor("renamed", () -> rows(list, R.id.lockName1).equals(Arrays.asList("Thumb", "0004")));
    }

    @Test
    public void scrollingLoadsTheNextPageUntilTheEndAndPullingStartsOver() throws Exception {
        // Twelve ids, 1001 to 1012.
        String[] ids = new String[12];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.valueOf(1001 + i);
        }
        ZhiwenActivity screen = fingerprints("13800000112", ids);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // With 12 prints seeded, the adapter counts 11 items after page 1 and 13 after page 2, one
        // item more than the prints loaded.
        waitFor("page 1", () -> list.getAdapter().getItemCount() == 11 && list.getChildCount() > 0);
        // The next page request fails on the cloud, so scrolling to the end shows the http_error
        // toast instead of growing the list.
        cloud.failNext("getLockPrintByPage");
        list.scrollBy(0, 10000);
        waitFor("the failed page", () -> app.getString(R.string.http_error).equals(ShadowToast.getTextOfLatestToast()));
        // Scrolling back up and down again retries the page that failed.
        list.scrollBy(0, -100);
        list.scrollBy(0, 10000);
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 13);
        list.scrollBy(0, 10000);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly in place of a pull gesture. setRefreshing(true) first puts the layout in
        // the refreshing state a pull would leave.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A refresh starts over from page 1, so the count drops back to 11 and scrolling loads
        // page 2 again.
        waitFor("page 1 again", () -> !swipe.isRefreshing());
        assertEquals(11, list.getAdapter().getItemCount());
        list.scrollBy(0, 10000);
        waitFor("page 2 again", () -> list.getAdapter().getItemCount() == 13);
        // Even when the refresh request fails, the refreshing indicator must be cleared.
        cloud.failNext("getLockPrintByPage");
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor("the failed refresh", () -> !swipe.isRefreshing());
    }

    @Test
    public void eachRenameSavesEveryFingerprintOfEveryLockOnce() throws Exception {
        // Two locks, one without a name, hold three prints in all.
        user("13800000113");
        prints(lock("A1B2C3D4E613", "Door"), "0003", "0004");
        prints(lock("A1B2C3D4E614", null), "0005");
        click(settings(login("13800000113", "secret1"), 0), R.id.text_fingerprint);
        ZhiwenActivity screen = next(ZhiwenActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        for (String name : new String[] {"Thumb", "Index"}) {
            waitFor("fingerprints", () -> list.getChildCount() == 3);
            list.getChildAt(0).findViewById(R.id.rellay).performClick();
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.change_name).performClick();
            ChangeNameActivity change = next(ChangeNameActivity.class);
            type(change, R.id.edit_name, name);
            click(change, R.id.text_sure);
            waitFor("rename", change::isFinishing);
            shadowOf(screen).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), null);
            // After each rename the app saves the prints of both locks into shared preferences. A
            // size of exactly 3 after each of the two renames shows no print was stored twice.
            waitFor("the sync", () -> savedNames().contains(name));
            assertEquals(3, savedNames().size());
        }
    }

    /**
     * Names of all prints kept by SocSharedPreUtil, in the order it returns them.
     */
    private List<String> savedNames() {
        List<String> names = new ArrayList<>();
        for (ZhiwenInfo print : SocSharedPreUtil.getAllEmployeeInfo(app)) {
            names.add(print.getPrintName());
        }
        return names;
    }

    @Test
    public void withoutBluetoothTheScreenCloses() {
        // With Bluetooth unsupported, the screen is finishing by the time it is paused.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<ZhiwenActivity> screen = Robolectric.buildActivity(ZhiwenActivity.class,
                new Intent(app, ZhiwenActivity.class).putExtra("lockId", 1)).setup();
        screen.pause();
        assertTrue(screen.get().isFinishing());
    }
}
