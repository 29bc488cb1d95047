/*
 * Logs in, then walks the tab host through all three radio buttons and back, checking each tab's
 * activity class. It also confirms that both background services have been started.
 */
package scale.bt.android.com.fingerprint_lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TabHost;

import org.junit.Test;

import scale.bt.android.com.fingerprint_lock.activity.JiluActivity;
import scale.bt.android.com.fingerprint_lock.activity.MainActivity;
import scale.bt.android.com.fingerprint_lock.activity.MainTabActivity;
import scale.bt.android.com.fingerprint_lock.activity.MyActivity;
import scale.bt.android.com.fingerprint_lock.service.BtConnectService;
import scale.bt.android.com.fingerprint_lock.service.SyncDataService;

/** The main tabs switch between home, records and mine; the two services run. */
public class MainTabsTest extends Host {

    /**
     * Asserts that the tab host's current tab is exactly of class cls and is not finishing.
     */
    private void opens(TabHost tabHost, Class<? extends Activity> cls) throws Exception {
        Activity tab = currentTab(tabHost);
        assertEquals(cls, tab.getClass());
        assertFalse(tab.isFinishing());
    }

    @Test
    public void tabsSwitchAndServicesRun() throws Exception {
        account("13800000031", "secret1");
        MainTabActivity tabs = login("13800000031", "secret1");
        TabHost tabHost = tabs.getTabHost();
        opens(tabHost, MainActivity.class);
        // radio_button0, 1 and 2 select the home, records and mine tabs.
        click(tabs, R.id.radio_button1);
        opens(tabHost, JiluActivity.class);
        click(tabs, R.id.radio_button2);
        opens(tabHost, MyActivity.class);
        click(tabs, R.id.radio_button0);
        opens(tabHost, MainActivity.class);
        // Both services were started by the time login and the tab switches are done.
        assertNotNull(service(BtConnectService.class));
        assertNotNull(service(SyncDataService.class));
    }
}
