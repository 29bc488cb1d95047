/*
 * Registers accounts through the register screen, opened from the login screen; the code the
 * simulated cloud issued is read back with cloud.lastCode. One case registers by phone and then
 * logs in on the same login screen. The other registers by e-mail after a refused short password
 * and a refused wrong code.
 */
package scale.bt.android.com.fingerprint_lock;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import scale.bt.android.com.fingerprint_lock.activity.LoginActivity;
import scale.bt.android.com.fingerprint_lock.activity.MainTabActivity;
import scale.bt.android.com.fingerprint_lock.activity.RegisterActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpConstant;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;

/** Register with a code the server sends, by phone number or e-mail. */
public class RegisterTest extends Host {
    /**
     * Kept from askCode, so the test logs in on the login screen it started from.
     */
    private LoginActivity login;

    /** From the launcher to the register screen, with a code asked for the account. */
    private RegisterActivity askCode(String account) {
        login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        click(login, R.id.tv_register);
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.edit_username, account);
        click(register, R.id.button_verification_code);
        // The success toast means the code was issued, so lastCode can return it.
        waitFor("code", () -> app.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        return register;
    }

    private void registered(RegisterActivity register) {
        // Registration ends by finishing the register screen and showing register_success.
        waitFor("register", register::isFinishing);
        assertEquals(app.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerByPhoneThenLogIn() throws Exception {
        RegisterActivity register = askCode("13800000011");
        type(register, R.id.edit_password, "se#c&r+t%1"); // sent in a form body, where # & + % stay as typed
        type(register, R.id.edit_verification_code, cloud.lastCode("13800000011"));
        click(register, R.id.register_ll);
        registered(register);

        type(login, R.id.edit_username, "13800000011");
        type(login, R.id.edit_password, "se#c&r+t%1");
        click(login, R.id.register_ll);
        next(MainTabActivity.class);
        assertEquals("13800000011", SocSharedPreUtil.getUserInfo(app).getPhoneNo());
    }

    @Test
    public void registerByEmailRefusesBadPasswordAndWrongCode() throws Exception {
        RegisterActivity register = askCode("bob+lock@mail.test");
        String code = cloud.lastCode("bob+lock@mail.test");
        type(register, R.id.edit_verification_code, code);
        type(register, R.id.edit_password, "abc");
        click(register, R.id.register_ll);
        // A three-letter password gets the passError toast right after the click, with no wait.
        assertEquals(app.getString(R.string.passError), ShadowToast.getTextOfLatestToast());

        type(register, R.id.edit_password, "secret3");
        // A wrong code that keeps six digits: 012345 becomes 012346 and 999999 wraps to 000000, so
        // it always differs from the real one.
        type(register, R.id.edit_verification_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        click(register, R.id.register_ll);
        waitFor("refusal", () -> app.getString(R.string.register_fail).equals(ShadowToast.getTextOfLatestToast()));

        type(register, R.id.edit_verification_code, code);
        click(register, R.id.register_ll);
        registered(register);
        // A direct login call with the new e-mail account must be accepted.
        assertEquals(1, post(SocOkHttpConstant.login, SocOkHttpUtil.loginEmail("bob+lock@mail.test", "secret3")).getInt("codeId"));
    }
}
