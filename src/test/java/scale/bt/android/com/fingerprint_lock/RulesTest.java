/*
 * Checks the input rules in SocPatternUtil, that odd characters in a password survive login, and
 * the hex conversions SocUtil gives for the lock protocol.
 */
package scale.bt.android.com.fingerprint_lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpConstant;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.util.SocPatternUtil;
import scale.bt.android.com.fingerprint_lock.util.SocUtil;

/** The rules the account screens and the lock protocol rest on. */
public class RulesTest extends Host {

    @Test
    public void accountRulesAndOddPasswords() throws Exception {
        assertTrue(SocPatternUtil.isMobilePhone("19912345678"));
        // Refused: ten or twelve digits, a wrong second digit, a letter, or empty text.
        for (String bad : new String[]{"1991234567", "199123456789", "12912345678", "1991234567a", ""}) {
            assertFalse(bad, SocPatternUtil.isMobilePhone(bad));
        }
        assertTrue(SocPatternUtil.isEmail("a.b+c@mail.example.com"));
        for (String bad : new String[]{"a@b", "a@b.", "@b.com", "a b@c.com", "19912345678"}) {
            assertFalse(bad, SocPatternUtil.isEmail(bad));
        }
        // Codes take four to six digits; passwords take six to sixteen characters with no space.
        assertTrue(SocPatternUtil.isValidMsgCode("0123") && SocPatternUtil.isValidMsgCode("012345"));
        for (String bad : new String[]{"123", "1234567", "12a4"}) {
            assertFalse(bad, SocPatternUtil.isValidMsgCode(bad));
        }
        assertTrue(SocPatternUtil.isValidPassword("abcdef") && SocPatternUtil.isValidPassword("abcdefghij123456"));
        for (String bad : new String[]{"abcde", "abcdefghij1234567", "abc def"}) {
            assertFalse(bad, SocPatternUtil.isValidPassword(bad));
        }

        // quotes and backslashes in a password survive the JSON in the form body
        String odd = "a\"b\\c'<&>=";
        account("13800000051", odd);
        assertEquals(1, post(SocOkHttpConstant.login, SocOkHttpUtil.login("13800000051", odd)).getInt("codeId"));
        // Dropping the final = is refused, so the whole password is compared and not a prefix.
        assertEquals(0, post(SocOkHttpConstant.login, SocOkHttpUtil.login("13800000051", "a\"b\\c'<&>")).getInt("codeId"));
    }

    @Test
    public void hexRulesOfTheLockProtocol() {
        // Hex comes out in lower case, either case parses, and empty text gives an empty array.
        assertEquals("00ff0a", SocUtil.bytesToHexString(new byte[]{0, -1, 10}));
        assertArrayEquals(new byte[]{0, -1, 10}, SocUtil.hexStringToBytes("00FF0a"));
        assertEquals(0, SocUtil.hexStringToBytes("").length);
        assertEquals("0001", SocUtil.string16to10string("0001"));
        assertEquals("65535", SocUtil.string16to10string("ffff"));
        assertEquals("000a", SocUtil.string10to16string("10"));
        // Numbers are padded to four digits; longer ones are left as they are.
        assertEquals("0007", SocUtil.addZeroForNum("7"));
        assertEquals("12345", SocUtil.addZeroForNum("12345"));
    }
}
