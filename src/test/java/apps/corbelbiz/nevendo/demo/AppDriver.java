package apps.corbelbiz.nevendo.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import apps.corbelbiz.nevendo.demo.model.MenusModel;
import apps.corbelbiz.nevendo.demo.server.EventServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app under Robolectric as a user does: starts a screen the way its caller does, opens
 * each screen the current one starts, and lets the main looper run until the replacement server's
 * answers have arrived. The server runs in-process, once per JVM; the app's app.server setting
 * points at it before GlobalStuffs is first used.
 */
public class AppDriver {

    public static final EventServer server;

    static {
        try {
            // Started once, when the class loads. A failure here fails class initialization, so
            // every test that uses the driver fails at once.
            server = EventServer.forTests();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The back stack, the screen on top last; a screen under another is stopped. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** Starts a screen with this intent, as its caller would; the one on top stops. */
    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        if (!screens.isEmpty()) {
            ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
            if (noHistory(top.get())) { // the manifest's noHistory: it goes when left
                top.get().finish();
                // Dropped before the next screen starts, so going back never returns to it.
                screens.remove(top);
            }
            // A noHistory screen is also destroyed. Any other screen is only paused and stopped,
            // and stays on the stack.
            close(top, noHistory(top.get()));
        }
        // setup() takes the new screen through create, start and resume, and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    public <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    private static boolean noHistory(Activity activity) {
        try {
            return (activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).flags
                    & android.content.pm.ActivityInfo.FLAG_NO_HISTORY) != 0;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // A screen the package manager does not know is treated as keeping history.
            return false;
        }
    }

    /** Stops a screen, and destroys it too if asked. */
    private static void close(ActivityController<? extends Activity> screen, boolean destroy) {
        Activity activity = screen.get();
        // Steps only through the states the screen is in, so a screen already paused or stopped is
        // not moved there again.
        if (!activity.isDestroyed()) {
            if (isAtLeast(activity, Lifecycle.State.RESUMED)) {
                screen.pause();
            }
            if (isAtLeast(activity, Lifecycle.State.STARTED)) {
                screen.stop();
            }
            if (destroy) {
                screen.destroy();
            }
        }
    }

    private static boolean isAtLeast(Activity activity, Lifecycle.State state) {
        return ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(state);
    }

    /** The screen on top: the last started one that has not finished. */
    public Activity current() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).get();
            // Finished screens stay on the list until step removes them, so they are skipped here.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /** Runs the main looper for about this long, opening the screens that get started. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        // At least one step runs, even for 0 ms.
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Lets this much time pass on the main looper's clock at once, without waiting for it. */
    public void skip(long millis) {
        // Delayed posts fall due at once, e.g. a 4000 ms slider cycle after skip(4000). The looper
        // clock then stays that far ahead of real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        step();
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public void until(String what, BooleanSupplier condition) {
        // 15000 ms of real time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; on " + current());
            }
            step();
        }
    }

    /** Runs until this screen is on top, and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T until(Class<T> cls) {
        until(cls.getSimpleName(), () -> cls.isInstance(current()));
        return (T) current();
    }

    /**
     * The real time the main looper was last advanced to.
     */
    private long clock = System.currentTimeMillis();

    /** The last intent the app started for another app (maps, a browser), which is not opened here. */
    public Intent outside;

    /** Runs what is due on the main looper, its clock kept in step with real time. */
    private void step() {
        long now = System.currentTimeMillis();
        // Advances by the real time since the last step, and never backwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
        clock = now;
        // a finished screen on top goes, and the one under it comes back
        while (!screens.isEmpty() && screens.get(screens.size() - 1).get().isFinishing()) {
            close(screens.remove(screens.size() - 1), true);
            if (!screens.isEmpty() && !screens.get(screens.size() - 1).get().isFinishing()) {
                screens.get(screens.size() - 1).restart().resume();
            }
        }
        Intent next = null;
        // Each getNextStartedActivity call takes one intent off that screen's list, searching from
        // the top down. At most one screen opens per step.
        for (int i = screens.size() - 1; i >= 0 && next == null; i--) {
            next = shadowOf(screens.get(i).get()).getNextStartedActivity();
        }
        if (next == null) {
            // Starts made through the application context are recorded on the application instead.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // An intent with no component is for another app, so it is kept in outside and not opened.
        if (next != null && next.getComponent() != null) {
            open(next);
        } else if (next != null) {
            outside = next;
        }
        drawFrame();
        try {
            // Lets real time pass between steps, so the looper clock moves and the loop does not
            // spin.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Drawn into and never read: 320 × 470 × 4 bytes is 601,600 bytes.
     */
    private final Canvas frame = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));

    /** Draws the top screen, as the device's frames do: scrolls and slides move on with them. */
    private void drawFrame() {
        Activity top = current();
        if (top != null && top.getWindow() != null) {
            top.getWindow().getDecorView().draw(frame);
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            // The named class must be on the test classpath.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // A task-clearing start finishes and destroys every screen first, so the new one
            // stands alone.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> screen : screens) {
                    screen.get().finish();
                    close(screen, true);
                }
                screens.clear();
            }
            start(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    //---------------------------Home screen and drawer-----------------------------------------

    /** A delegate's session as LoginActivity2 leaves it: a token the server issued, the ID and badge. */
    public static void loginAs(String delegateId) {
        try {
            // commit writes at once, so Splash reads the session when it starts. The token comes
            // from the server, so the server accepts it. A delegate with no badge raises
            // JSONException.
            RuntimeEnvironment.getApplication().getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE).edit()
                    .putString(GlobalStuffs.PrefToken, server.newToken(delegateId))
                    .putString(GlobalStuffs.PrefDelegateID, delegateId)
                    .putString(GlobalStuffs.PrefBadge, server.delegate(delegateId).getString("badge"))
                    .putBoolean(GlobalStuffs.Prefguest, false).commit();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs the delegate in and starts the app, whose Splash opens the home screen for the stored token. */
    public HomeScreenActivity home(String delegateId) {
        loginAs(delegateId);
        start(Splash.class);
        return until(HomeScreenActivity.class);
    }

    /** Taps the home grid's menu with this id. */
    public void menu(String id) {
        GridView grid = current().findViewById(R.id.gridHome);
        // The grid gets its adapter only when the menus have arrived.
        until("the menu grid", () -> grid.getAdapter() != null);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MenusModel) grid.getAdapter().getItem(i)).getMenusNameId().equals(id)) {
                // Builds a fresh row view for the click and passes the position as its id.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                step();
                return;
            }
        }
        throw new AssertionError("no menu " + id);
    }

    /** Taps the drawer's entry with this name. */
    public void drawerItem(String name) {
        RecyclerView list = current().findViewById(R.id.lvdrawerList);
        // The drawer may have no adapter or no rows at first.
        until("the drawer", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        View row = drawerRow(current(), name);
        if (row == null) {
            throw new AssertionError("no drawer entry " + name);
        }
        row.performClick();
        step();
    }

    /** The count a drawer entry shows, or null when the drawer has no such entry. */
    public static String drawerCount(Activity home, String name) {
        View row = drawerRow(home, name);
        return row == null ? null : text(row, R.id.drawerListValue);
    }

    private static View drawerRow(Activity home, String name) {
        RecyclerView list = home.findViewById(R.id.lvdrawerList);
        for (View row : rows(list)) {
            // Matches the exact text, and the first matching row wins.
            if (name.equals(text(row, R.id.drawerListText))) {
                return row;
            }
        }
        return null;
    }

    //---------------------------Lists, taps and permissions------------------------------------

    /** Row i of a list, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Builds a fresh holder on each call, apart from the list's own rows, so any position can
        // be read without the list being laid out or scrolled.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** Every row of a list, bound as the list binds them; none before it has an adapter. */
    public static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        // The adapter is read on every pass, and no adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            rows.add(row(list, i));
        }
        return rows;
    }

    public static String text(View view, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if it
        // has no view with this id.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps a view and returns the intent it started, before the driver opens it. */
    public static Intent tap(View view) {
        // Drains earlier starts so the intent returned is the tap's own. Drained intents are never
        // opened.
        while (shadowOf((Activity) view.getContext()).getNextStartedActivity() != null) {
            // what the screen started earlier, such as the home screen's permission requests
        }
        view.performClick();
        // Taken off the screen's list here, so step does not open it either. Null when the tap
        // started nothing.
        return shadowOf((Activity) view.getContext()).getNextStartedActivity();
    }

    /** The user answers a permission request; the system hands the answer back to the screen. */
    public static void answer(Activity activity, int code, String[] permissions, boolean grant) {
        int[] results = new int[permissions.length];
        // Every permission in the request gets the same answer.
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // A grant is recorded app-wide, so later permission checks pass. A denial does not
            // revoke an earlier grant.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        // This key is the one Activity uses for permission results, so the answer reaches
        // onRequestPermissionsResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", code, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** The user answers the screen's last permission request. */
    public static void answerLast(Activity activity, boolean grant) {
        // Null when the screen asked for nothing, which fails with NullPointerException.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        answer(activity, request.requestCode, request.requestedPermissions, grant);
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(GlobalStuffs.PrefName, Context.MODE_PRIVATE);
    }

    //---------------------------What the user does and sees------------------------------------

    public void click(int id) {
        // Looked up on the screen on top only.
        View view = current().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + id + " on " + current());
        }
        view.performClick();
        step();
    }

    /**
     * Sets the text directly, with no key events, though TextWatchers still run.
     */
    public void type(int id, String text) {
        ((TextView) current().findViewById(id)).setText(text);
    }

    public String text(int id) {
        return ((TextView) current().findViewById(id)).getText().toString();
    }

    public static String lastToast() {
        // The latest toast of the whole test, not only of the current screen.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until a toast with this text shows. */
    public void untilToast(String text) {
        // A toast with this text that was shown before the call satisfies this at once.
        until("toast " + text, () -> text.equals(lastToast()));
    }
}
