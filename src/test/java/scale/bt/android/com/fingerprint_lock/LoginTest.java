/*
 * Exercises the login screen against the fake cloud. A phone-number login saves the account and
 * opens a per-user database, and a cleared token still leads to auto log-in with the saved
 * account. An e-mail account can register and log in. Bad input, a wrong password and a missing
 * network each produce their own toast.
 */
package scale.bt.android.com.fingerprint_lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import scale.bt.android.com.fingerprint_lock.activity.LoginActivity;
import scale.bt.android.com.fingerprint_lock.activity.MainTabActivity;
import scale.bt.android.com.fingerprint_lock.ormlite.OrmliteDatabaseHandler;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;

/** Log in with a phone number or e-mail; auto log-in with a saved account. */
public class LoginTest extends Host {

    @Test
    public void logInSavesTheAccountAndAutoLogInUsesIt() throws Exception {
        account("13800000001", "secret1");
        login("13800000001", "secret1");
        assertEquals("13800000001", SocSharedPreUtil.getUserInfo(app).getPhoneNo());
        assertEquals("secret1", SocSharedPreUtil.getLoginPassword(app));
        // The database file is named after the user id, so id 7 gives "soc_own_7.dp".
        String db = "soc_own_" + SocSharedPreUtil.getUserInfo(app).getId() + ".dp";
        assertEquals(db, OrmliteDatabaseHandler.getInstance().getDatabaseName());

        // Only the token is cleared. The saved phone and password are enough for LoginActivity to
        // go straight to the tabs and reopen the same database.
        SocSharedPreUtil.saveLoginToken(app, null);
        launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        next(MainTabActivity.class);
        assertEquals(db, OrmliteDatabaseHandler.getInstance().getDatabaseName());
    }

    @Test
    public void logInWithEmail() throws Exception {
        call(scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil.getEmailRegisterVerification("ann@mail.test"));
        // Registration needs the verification code that the fake cloud issued for this address.
        post(scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpConstant.registerEmailUser, scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil.registerEmail("ann@mail.test", "secret2", cloud.lastCode("ann@mail.test")));
        login("ann@mail.test", "secret2");
        assertEquals("ann@mail.test", SocSharedPreUtil.getUserInfo(app).getEmail());
    }

    @Test
    public void refusedLogInsSayWhy() throws Exception {
        account("13800000002", "secret1");
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        type(login, R.id.edit_password, "secret1");
        // A ten-digit number is rejected with the phone-error toast, which is checked at once with
        // no wait.
        type(login, R.id.edit_username, "1380000000");
        click(login, R.id.register_ll);
        assertEquals(app.getString(R.string.toast_phoneerror), ShadowToast.getTextOfLatestToast());

        type(login, R.id.edit_username, "13800000002");
        type(login, R.id.edit_password, "wrong1");
        click(login, R.id.register_ll);
        // The server refuses the wrong password, and no user info is saved.
        waitFor("refusal", () -> app.getString(R.string.http_login_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SocSharedPreUtil.getUserInfo(app));

        // With no active network the tap shows the web-error toast straight away.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(login, R.id.register_ll);
        assertEquals(app.getString(R.string.toast_weberror), ShadowToast.getTextOfLatestToast());
    }
}
