/*
 * Checks that the app runs as ScaleApplication and that the log-in screen opens with its username,
 * password, log-in, register and forgot-password views present and shown.
 */
package scale.bt.android.com.fingerprint_lock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import scale.bt.android.com.fingerprint_lock.activity.LoginActivity;
import scale.bt.android.com.fingerprint_lock.application.ScaleApplication;

public class LauncherTest extends Host {

    @Test
    public void launcherScreenOpensWithItsViews() {
        assertTrue(app instanceof ScaleApplication);
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        // isShown holds only when the view and all its ancestors are visible and attached.
        for (int id : new int[]{R.id.edit_username, R.id.edit_password, R.id.register_ll, R.id.tv_register, R.id.tv_passowrd_forget}) {
            View view = login.findViewById(id);
            assertNotNull(view);
            assertTrue(view.isShown());
        }
    }
}
