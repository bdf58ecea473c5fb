/*
 * Runs the app's launcher activity once under Robolectric with native graphics, as a JUnit test
 * that main also runs by hand so it can be started outside a test runner and exit with 0 or 1.
 * launch can first post a login form to AppDriver's server and save the reply's token, delegate id
 * and badge into the app's preferences, before any activity starts. It then gives the launch
 * intent to the driver, runs it for a set time, prints the reached screen's view tree through the
 * recursive dump and writes its decor view to a PNG.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Starts the app: the replacement server, then the launcher activity (Splash) under Robolectric.
 * The main looper runs for app.runSeconds, each screen that gets started opens, and the screen
 * reached is printed as a view tree and drawn to app.screenshot (target/app-launch.png).
 * With app.delegate and app.password set, the delegate logs in with the server first, so the
 * token is stored and Splash leads to the home screen.
 * Run: mvn -q test-compile exec:exec@run-app [-Dapp.delegate=D1001 -Dapp.password=1234]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch {

    public static void main(String[] args) {
        // JUnitCore runs the class through its @RunWith runner, so Robolectric sets up the Android
        // environment even when started from main.
        Result result = new JUnitCore().run(AppLaunch.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        AppDriver driver = new AppDriver();
        System.out.println("replacement server: " + AppDriver.server.base);
        Context app = RuntimeEnvironment.getApplication();
        // An empty delegate, the default, skips the login, so the launcher starts with whatever
        // the preferences already hold.
        String delegate = System.getProperty("app.delegate", "");
        if (!delegate.isEmpty()) {
            JSONObject login = post("login", "delegate_id=" + delegate + "&user_password=" + System.getProperty("app.password", ""));
            // The reply must hold an info array whose first object has token, delegate_id and
            // badge; a missing one makes getJSONArray or getString throw JSONException and fails
            // the launch.
            JSONObject info = login.getJSONArray("info").getJSONObject(0);
            app.getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE).edit()
                    .putString(GlobalStuffs.PrefToken, info.getString("token"))
                    .putString(GlobalStuffs.PrefDelegateID, info.getString("delegate_id"))
                    .putString(GlobalStuffs.PrefBadge, info.getString("badge"))
                    .putBoolean(GlobalStuffs.Prefguest, false).commit();
            System.out.println("logged in as " + info.getString("badge"));
        }
        // The launcher is taken from the manifest's launch intent, and that same intent is handed
        // on; getLaunchIntentForPackage returns null when no launcher activity is declared, which
        // fails at getComponent.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String name = intent.getComponent().getClassName();
        System.out.println("application: " + app.getClass().getName() + ", launcher activity: " + name);
        driver.start(Class.forName(name).asSubclass(Activity.class), intent);
        // app.runSeconds is read as a long number of seconds, default 4, and turned into
        // milliseconds: 4 gives 4000.
        driver.run(Long.getLong("app.runSeconds", 4L) * 1000);

        Activity screen = driver.current();
        System.out.println("screen reached: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        dump(root, "");
        // The bitmap takes the decor view's laid-out size; a zero width or height makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getAbsoluteFile makes getParentFile non-null even for a bare file name such as app.png.
        File out = new File(System.getProperty("app.screenshot", "target/app-launch.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot " + bitmap.getWidth() + "x" + bitmap.getHeight() + ": " + out);
    }

    private static JSONObject post(String type, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.server.base + "api/?type=" + type).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter matches only the start of input, so next() returns the whole body as
        // one token; an empty body makes next throw NoSuchElementException.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    private static void dump(View v, String indent) {
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // Ids without a resource entry, such as ones set at runtime, make
                // getResourceEntryName throw Resources.NotFoundException, a RuntimeException, so
                // the raw id is printed in hex instead.
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        line.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) {
            // Besides VISIBLE only GONE and INVISIBLE exist, so any other value here is invisible.
            line.append(v.getVisibility() == View.GONE ? " gone" : " invisible");
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
