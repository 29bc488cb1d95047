/*
 * Covers the mine tab and the screens it opens, using real images decoded by native graphics.
 * mine() logs in a registered user. image() writes single-colour JPEGs, and showsRed() checks that
 * an ImageView holds a decoded red picture. The tests cover the profile shown and log-out, profile
 * edits with an album pick and crop, feedback length limits, and the eleven FAQ answers. They also
 * cover app update with download progress and install, the about and try-again screens, and the
 * image compression and Base64 helpers.
 */
package scale.bt.android.com.fingerprint_lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import scale.bt.android.com.fingerprint_lock.activity.AboutUsActivity;
import scale.bt.android.com.fingerprint_lock.activity.FaqActivity;
import scale.bt.android.com.fingerprint_lock.activity.FaqMessageActivity;
import scale.bt.android.com.fingerprint_lock.activity.FeedbackActivity;
import scale.bt.android.com.fingerprint_lock.activity.LoginActivity;
import scale.bt.android.com.fingerprint_lock.activity.MainActivity;
import scale.bt.android.com.fingerprint_lock.activity.MainTabActivity;
import scale.bt.android.com.fingerprint_lock.activity.MyActivity;
import scale.bt.android.com.fingerprint_lock.activity.MyMessageActivity;
import scale.bt.android.com.fingerprint_lock.activity.TryAnginActivity;
import scale.bt.android.com.fingerprint_lock.activity.UpdateActivity;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpConstant;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.ormlite.OrmliteDatabaseHandler;
import scale.bt.android.com.fingerprint_lock.service.UpdateService;
import scale.bt.android.com.fingerprint_lock.util.SocSdcardUtils;
import scale.bt.android.com.fingerprint_lock.util.SocSharedPreUtil;
import scale.bt.android.com.fingerprint_lock.util.SocUtil;

/** The mine tab, profile and avatar, feedback, FAQ, app update, about and try-again (real images: native graphics). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest extends Host {
    /** The phone's storage is mounted (Robolectric starts with it removed), so the app's folders exist. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // SocSdcardUtils.init() runs after the state change, so the app's folders are created on
        // mounted storage.
        SocSdcardUtils.init();
    }

    /** Registers and logs in, then opens the mine tab. */
    private MyActivity mine(String phone) throws Exception {
        account(phone, "secret1");
        MainTabActivity tabs = login(phone, "secret1");
        click(tabs, R.id.radio_button2);
        return (MyActivity) currentTab(tabs.getTabHost());
    }

    /** A real image file of one colour, as a camera or crop app writes it. */
    private static File image(File file, int color, int size) throws Exception {
        // The parent folder is created first so the same helper can also write into a crop output
        // path whose folder may not exist yet.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // At JPEG quality 90 a flat colour stays close enough to its value for the colour
            // thresholds in showsRed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The view shows a red picture (the uploaded avatar), not the default head. */
    private static boolean showsRed(ImageView view) {
        Drawable d = view.getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // Only the centre pixel is sampled. A flat red JPEG stays near 255,0,0, inside the limits
        // of above 200 for red and below 60 for the others.
        int pixel = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    @Test
    public void mineShowsNameAndAvatarAndLogOutReturnsToLogin() throws Exception {
        account("13950050017", "secret1");
        // The profile is set up directly through the API before the UI login. The test logs in for
        // a token, uploads a 60-pixel red image as Base64, then saves nickname "Ann" with the
        // returned avatar.
        String token = post(SocOkHttpConstant.login, SocOkHttpUtil.login("13950050017", "secret1")).getString("dataObject");
        String base64 = SocUtil.fileToBase64String(image(new File(app.getCacheDir(), "a.jpg"), Color.RED, 60));
        String avatar = post("tool/uploadImage", SocOkHttpUtil.uploadImage(app, token, base64)).getString("dataObject");
        post("shopService/updateUser", SocOkHttpUtil.updateOwnerUserInfo(app, token, "Ann", null, null, null, avatar));
        MainTabActivity tabs = login("13950050017", "secret1");
        click(tabs, R.id.radio_button2);
        MyActivity my = (MyActivity) currentTab(tabs.getTabHost());
        assertEquals("Ann", ((TextView) my.findViewById(R.id.text_name)).getText().toString());
        // The avatar loads asynchronously, so the test waits until the centre pixel reads red.
        waitFor("avatar", () -> showsRed(my.findViewById(R.id.img_touxiang)));

        // Log-out must stop both services, clear the saved password and token, close the database
        // handler and finish the tab.
        click(my, R.id.text_exit);
        next(LoginActivity.class);
        Set<String> stopped = new HashSet<>();
        // The loop drains every stopped-service intent, keyed by short class name such as
        // ".service.SyncDataService".
        for (Intent i = shadowOf(app).getNextStoppedService(); i != null; i = shadowOf(app).getNextStoppedService()) {
            stopped.add(i.getComponent().getShortClassName());
        }
        assertTrue(stopped.contains(".service.BtConnectService") && stopped.contains(".service.SyncDataService"));
        assertNull(SocSharedPreUtil.getLoginPassword(app));
        assertNull(SocSharedPreUtil.getLoginToken(app));
        assertNull(OrmliteDatabaseHandler.getInstance());
        assertTrue(my.isFinishing());
        // After idle(200) nothing else has been started, so the login screen did not log straight
        // back in.
        idle(200);
        assertNull(shadowOf(app).getNextStartedActivity()); // no auto log-in
    }

    @Test
    public void profileFieldsAndNewAvatarReachTheServer() throws Exception {
        MyActivity my = mine("13950050018");
        click(my, R.id.img_touxiang);
        MyMessageActivity edit = next(MyMessageActivity.class);
        type(edit, R.id.text_name, "Bob");
        type(edit, R.id.text_where, "Main Street 1");
        type(edit, R.id.edit_message, "my lock");

        // Tapping the avatar opens a popup, and choosing the album fires ACTION_PICK for a result.
        click(edit, R.id.img_touxiang);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.addphoto_by_album_ll).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = image(new File(app.getCacheDir(), "album.jpg"), Color.BLUE, 400);
        // The picked file's URI comes back as the result data and is passed unchanged as the crop
        // request's data.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(photo), crop.getData());
        // The crop output is written as a 135-pixel red image at the path named in EXTRA_OUTPUT,
        // then an empty OK result is delivered.
        image(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.RED, 135);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The edit screen must upload the cropped file and show it.
        waitFor("uploaded avatar", () -> showsRed(edit.findViewById(R.id.img_touxiang)));

        // Saving sends nickname, address, description and avatar. The server's copy and the
        // locally saved user info must both match, with the phone number unchanged.
        click(edit, R.id.text_sure);
        waitFor("saved", () -> app.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject user = call(SocOkHttpUtil.getUserInfo(app, SocSharedPreUtil.getLoginToken(app))).getJSONObject("dataObject");
        assertEquals("Bob", user.getString("nickname"));
        assertEquals("13950050018", user.getString("phoneNo"));
        assertEquals("Main Street 1", user.getString("address"));
        assertEquals("my lock", user.getString("description"));
        assertEquals(user.getString("avatar"), SocSharedPreUtil.getUserInfo(app).getAvatar());
        assertEquals("Bob", SocSharedPreUtil.getUserInfo(app).getNickname());
        assertEquals("Main Street 1", SocSharedPreUtil.getUserInfo(app).getAddress());
    }

    @Test
    public void feedbackOfTenTo150CharactersIsSent() throws Exception {
        MyActivity my = mine("13950050019");
        click(my, R.id.yijian);
        FeedbackActivity feedback = next(FeedbackActivity.class);
        TextView counter = feedback.findViewById(R.id.tv_number);
        type(feedback, R.id.et_message, "too short");
        // The counter shows typed length over 150. "too short" is 9 characters, one under the
        // minimum that the send_10 toast enforces, so sending is refused.
        assertEquals("9/150", counter.getText().toString());
        click(feedback, R.id.text_send);
        assertEquals(app.getString(R.string.send_10), ShadowToast.getTextOfLatestToast());

        // A 160-character run of 'x' is typed, the field keeps only 150 characters, and the
        // counter reads "150/150".
        String text = new String(new char[160]).replace('\0', 'x');
        type(feedback, R.id.et_message, text);
        assertEquals(150, ((EditText) feedback.findViewById(R.id.et_message)).getText().length());
        assertEquals("150/150", counter.getText().toString());
        click(feedback, R.id.text_send);
        waitFor("closed", feedback::isFinishing);
        // The server receives the 150-character text, and the rejected short text never reached
        // it.
        assertTrue(cloud.feedback().contains(text.substring(0, 150)));
        assertFalse(cloud.feedback().contains("too short"));
    }

    @Test
    public void eachFaqRowOpensItsAnswer() throws Exception {
        account("13950050020", "secret1");
        MainTabActivity tabs = login("13950050020", "secret1");
        MainActivity home = (MainActivity) currentTab(tabs.getTabHost());
        click(home, R.id.img3);
        FaqActivity faq = next(FaqActivity.class);
        // Rows and answers are found by resource name, ques1_title to ques11_title and ques1 to
        // ques11. Each row must open FaqMessageActivity showing its own string.
        for (int i = 1; i <= 11; i++) {
            click(faq, app.getResources().getIdentifier("ques" + i + "_title", "id", app.getPackageName()));
            FaqMessageActivity answer = next(FaqMessageActivity.class);
            assertEquals(app.getString(app.getResources().getIdentifier("ques" + i, "string", app.getPackageName())),
                    ((TextView) answer.findViewById(R.id.text_detail)).getText().toString());
        }
    }

    /** Keeps every notice posted: the app replaces its progress notice in place and cancels it at the end. */
    @Implements(NotificationManager.class)
    public static class Notices extends ShadowNotificationManager {
        /**
         * Static so the test method can read what the app posted through this shadow.
         */
        static final List<Notification> posted = new ArrayList<>();

        @Override
        @Implementation
        protected void notify(String tag, int id, Notification notification) {
            // Each notice is recorded before delegating, so one later replaced under the same id
            // or cancelled is still in the list.
            posted.add(notification);
            super.notify(tag, id, notification);
        }
    }

    @Test
    @Config(shadows = Notices.class)
    public void newerVersionIsDownloadedWithProgressAndInstalled() throws Exception {
        // 100,000 bytes from a seeded Random give a fixed payload for comparison with the
        // downloaded file.
        byte[] apk = new byte[100000];
        new java.util.Random(1).nextBytes(apk);
        File file = new File(SocSdcardUtils.SOC_APK_DIR, UpdateService.APK_FILE_NAME);
        // Any APK already at the target path is deleted, so the final byte comparison sees only
        // this download.
        file.delete();
        MyActivity my = mine("13950050021");
        // With the server at version 1, which matches the installed "1.0", the check reports the
        // newest version and starts no UpdateService.
        cloud.setAppVersion(1, "1.0", apk);
        click(my, R.id.update);
        UpdateActivity update = next(UpdateActivity.class);
        TextView state = update.findViewById(R.id.text_state);
        waitFor("check", () -> app.getString(R.string.update_newest).equals(state.getText().toString()));
        assertNull(service(UpdateService.class));
        click(update, R.id.rel_back);

        // Raising the server to version 2 makes the same button start a download.
        cloud.setAppVersion(2, "2.0", apk);
        click(my, R.id.update);
        TextView found = next(UpdateActivity.class).findViewById(R.id.text_state);
        Intent[] install = new Intent[1];
        // Each poll takes one started activity. The holder keeps the first ACTION_VIEW intent
        // found, and the one-element array lets the lambda assign it.
        waitFor("install", () -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            install[0] = i != null && Intent.ACTION_VIEW.equals(i.getAction()) ? i : install[0];
            return install[0] != null;
        });
        assertEquals(app.getString(R.string.update_found, "2.0"), found.getText().toString());
        // At least one posted notice must carry a progress strictly between 0 and 100, so progress
        // was reported during the download.
        assertTrue(Notices.posted.stream().anyMatch(n -> n.extras.getInt(Notification.EXTRA_PROGRESS) > 0
                && n.extras.getInt(Notification.EXTRA_PROGRESS) < 100));
        // The install intent must name the APK MIME type and the downloaded file, and that file's
        // bytes must equal the served payload.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(file.getAbsolutePath(), install[0].getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aboutAndTryAgainOpen() throws Exception {
        MyActivity my = mine("13950050022");
        click(my, R.id.about_us);
        AboutUsActivity about = next(AboutUsActivity.class);
        // About shows "1.0", the same version the update check compared against.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.text_version)).getText().toString());
        click(my, R.id.try_angin);
        assertTrue(next(TryAnginActivity.class).findViewById(R.id.rel_title).isShown());
    }

    @Test
    public void compressImageAndBase64KeepARealImage() throws Exception {
        // 800x800 pixels of seeded random colour compress poorly as PNG, so the file starts far
        // above the 100 KiB limit that compressImage must meet.
        int[] pixels = new int[800 * 800];
        java.util.Random random = new java.util.Random(2);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(pixels, 800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // compressImage returns the path of a smaller file that keeps the 800-pixel width.
        File small = new File(SocUtil.compressImage(photo.getAbsolutePath()));
        assertTrue(small.length() + " bytes", small.length() > 0 && small.length() <= 100 * 1024);
        assertEquals(800, BitmapFactory.decodeFile(small.getPath()).getWidth());
        // Decoding the Base64 string must give back the file's exact bytes.
        byte[] bytes = Base64.decode(SocUtil.fileToBase64String(small), Base64.DEFAULT);
        assertArrayEquals(Files.readAllBytes(small.toPath()), bytes);

        File text = new File(app.getCacheDir(), "note.txt");
        Files.write(text.toPath(), "no image".getBytes());
        // A file that is not an image yields null, and Base64 of a file that does not exist is
        // null too.
        assertNull(SocUtil.compressImage(text.getPath()));
        assertNull(SocUtil.fileToBase64String(new File(app.getCacheDir(), "missing.jpg")));
    }
}
