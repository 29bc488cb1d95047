package scale.bt.android.com.fingerprint_lock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;

import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import scale.bt.android.com.fingerprint_lock.activity.LoginActivity;
import scale.bt.android.com.fingerprint_lock.activity.MainTabActivity;
import scale.bt.android.com.fingerprint_lock.application.ActivityManager;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpConstant;
import scale.bt.android.com.fingerprint_lock.okHttp.SocOkHttpUtil;
import scale.bt.android.com.fingerprint_lock.ormlite.OrmliteDatabaseHandler;
import stub.cloud.CloudServer;

/**
 * The host's part of running the app under Robolectric: creates the services the app starts and
 * serves their binders, launches the activities the app starts and the current tab's activity, and
 * waits for the app's work by idling the main looper in real time. Every test extends it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    public static CloudServer cloud;
    protected Application app;
    private final Map<Class<?>, ServiceController<?>> services = new HashMap<>();

    @Before
    public void startHost() throws Exception {
        if (cloud == null) {
            cloud = CloudServer.start();
        }
        // each Robolectric sandbox has its own stand-in; the setting is the whole JVM's
        System.setProperty("lock.server", cloud.url());
        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.xiu),
                new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void stopHost() throws Exception {
        for (ServiceController<?> service : services.values()) {
            service.destroy();
        }
        OkHttpUtils.getInstance().getOkHttpClient().dispatcher().cancelAll();
        ActivityManager.getAppManager().finishAllActivity();
        if (OrmliteDatabaseHandler.getInstance() != null) {
            OrmliteDatabaseHandler.getInstance().close();
            OrmliteDatabaseHandler.getInstance().ormliteUnRegister();
        }
        // Picasso keeps one instance a process; the next test's application sets its own.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Launches an activity as the system would, and serves what it starts. */
    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        serve();
        return activity;
    }

    /** The last activity of this class that the app started (others started meanwhile are passed over), or null. */
    protected Intent started(Class<?> cls) {
        Intent found = null;
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                found = i;
            }
        }
        return found;
    }

    /** Waits until the app starts an activity of this class, and launches it. */
    protected <T extends Activity> T next(Class<T> cls) {
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName(), () -> (found[0] = started(cls)) != null);
        return launch(cls, found[0]);
    }

    /** Launches the activity of the tab host's current tab. */
    protected Activity currentTab(TabHost tabHost) throws Exception {
        Intent intent = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Creates each service the app started and serves its binder to the app's bind calls. */
    protected void serve() {
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            try {
                String name = i.getComponent() != null ? i.getComponent().getClassName()
                        : app.getPackageManager().resolveService(i, 0).serviceInfo.name;
                Class<? extends Service> cls = Class.forName(name).asSubclass(Service.class);
                ServiceController<?> controller = services.get(cls);
                if (controller == null) {
                    controller = Robolectric.buildService(cls, i).create();
                    services.put(cls, controller);
                    if (cls.getSimpleName().equals("BtConnectService")) {
                        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls),
                                controller.get().onBind(i));
                    }
                }
                controller.withIntent(i).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends Service> T service(Class<T> cls) {
        ServiceController<?> controller = services.get(cls);
        return controller == null ? null : (T) controller.get();
    }

    /** Idles the main looper in real time until the condition holds. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(20);
        }
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        serve();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Asks the stand-in for a GET URL that the app's SocOkHttpUtil builds, and gives the answer. */
    protected static JSONObject call(String url) throws Exception {
        return new JSONObject(OkHttpUtils.get().url(url).build().execute().body().string());
    }

    /** Posts the form field json to an API path (relative to SocOkHttpConstant.SERVER_IP), as the app's POST calls do. */
    protected static JSONObject post(String path, String json) throws Exception {
        return new JSONObject(OkHttpUtils.post().url(SocOkHttpConstant.SERVER_IP + path).addParams("json", json)
                .build().execute().body().string());
    }

    /** Registers an account on the stand-in as the app's register screen would. */
    protected static void account(String phone, String password) throws Exception {
        call(SocOkHttpUtil.getRegisterVerification(phone));
        assertEquals(1, post(SocOkHttpConstant.register, SocOkHttpUtil.register(phone, password, cloud.lastCode(phone))).getInt("codeId"));
    }

    /** Logs in from the launcher and opens the main tabs. */
    protected MainTabActivity login(String account, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        type(login, R.id.edit_username, account);
        type(login, R.id.edit_password, password);
        click(login, R.id.register_ll);
        return next(MainTabActivity.class);
    }

    /** Taps a field and types into it, as a user would. */
    protected void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        serve();
    }
}
