/*
 * Checks the forgotten-password flow against the cloud. reset() requests a code, types the code
 * the cloud last sent to that account, sets a new password and returns to the log-in screen. One
 * test then logs in through the UI by phone; the other registers and logs in by e-mail directly
 * through the app's request builders.
 */
package scale.bt.android.com.fingerprint_lock;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import scale.bt.android.com.fingerprint_lock.activity.ForgotPasswordActivity;
import scale.bt.android.com.fingerprint_lock.activity.LoginActivity;
import scale.bt.android.com.fingerprint_lock.activity.MainTabActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpConstant;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;

/** Reset a forgotten password with a code, by phone number or e-mail. */
public class ForgotPasswordTest extends Host {

    /** From the launcher through the reset screen; gives the log-in screen it returns to. */
    private LoginActivity reset(String account, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        click(login, R.id.tv_passowrd_forget);
        ForgotPasswordActivity forgot = next(ForgotPasswordActivity.class);
        type(forgot, R.id.edit_phonenumber, account);
        click(forgot, R.id.button_verification_code);
        // The success toast confirms the code request, after which the cloud holds that account's
        // code.
        waitFor("code", () -> app.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        type(forgot, R.id.edit_verification_code, cloud.lastCode(account));
        type(forgot, R.id.edit_password, password);
        click(forgot, R.id.register_ll);
        // A successful reset finishes the reset screen, leaving the log-in screen launched at the
        // start.
        waitFor("reset", forgot::isFinishing);
        assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        return login;
    }

    @Test
    public void newPasswordLogsInOldOneNoLonger() throws Exception {
        account("13800000021", "oldpw1");
        LoginActivity login = reset("13800000021", "newpw1");
        type(login, R.id.edit_username, "13800000021");
        type(login, R.id.edit_password, "oldpw1");
        click(login, R.id.register_ll);
        // The old password is refused with http_login_error, while the new one opens the main
        // tabs.
        waitFor("refusal", () -> app.getString(R.string.http_login_error).equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.edit_password, "newpw1");
        click(login, R.id.register_ll);
        next(MainTabActivity.class);
    }

    @Test
    public void resetByEmail() throws Exception {
        call(SocOkHttpUtil.getEmailRegisterVerification("cat+lock@mail.test"));
        // Registers the e-mail account with the code just sent, bypassing the UI.
        post(SocOkHttpConstant.registerEmailUser, SocOkHttpUtil.registerEmail("cat+lock@mail.test", "oldpw2", cloud.lastCode("cat+lock@mail.test")));
        // The address and password hold +, # and %, characters that carry meaning in URLs and
        // forms, so both must reach the cloud unchanged.
        reset("cat+lock@mail.test", "new#pw+2%");
        // The new password logs in with codeId 1; the old one gets 0.
        assertEquals(1, post(SocOkHttpConstant.login, SocOkHttpUtil.loginEmail("cat+lock@mail.test", "new#pw+2%")).getInt("codeId"));
        assertEquals(0, post(SocOkHttpConstant.login, SocOkHttpUtil.loginEmail("cat+lock@mail.test", "oldpw2")).getInt("codeId"));
    }
}
