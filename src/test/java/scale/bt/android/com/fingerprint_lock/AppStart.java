package scale.bt.android.com.fingerprint_lock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import scale.bt.android.com.fingerprint_lock.activity.LoginActivity;

/**
 * The start, as the host does it: Robolectric creates ScaleApplication and launches the launcher
 * LoginActivity against the cloud stand-in. It prints the texts the screen shows and saves a PNG of
 * it, then logs in with an account made on the stand-in and does the same for the home tab.
 * Run: mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends Host {

    @Test
    public void start() throws Exception {
        show(launch(LoginActivity.class, new Intent(app, LoginActivity.class)), "login");
        account("13900000000", "start1");
        show(currentTab(login("13900000000", "start1").getTabHost()), "home");
    }

    private void show(Activity activity, String name) throws Exception {
        idle(300);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getAbsolutePath());
    }

    private void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0 || hint != null) {
                System.out.println(text.length() > 0 ? text : "[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
