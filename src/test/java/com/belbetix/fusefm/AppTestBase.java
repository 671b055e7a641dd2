package com.belbetix.fusefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbetix.fusefm.Utils.Methods;
import com.belbetix.fusefm.blescanner.ShareNotificationManager;
import com.belbetix.fusefm.blescanner.ShareIBeaconInfo;
import com.urbanairship.UAirship;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Each test gets the backend stand-in fresh on the app's configured port (base_url), and the
 * process-wide state that Robolectric keeps between tests cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // Robolectric keeps static fields between tests even though each test gets a new
        // application, so they are reset here.
        Methods.message_array = null;
        ShareIBeaconInfo.INSTANCE.setBeaconServices(null);
        ShareNotificationManager.INSTANCE.setNotificationManager(null);
        UAirship.PushManager push = UAirship.shared().getPushManager();
        // Every tag an earlier test added, for example through the group dialog, is removed, so
        // tag checks start from none.
        push.setUserNotificationsEnabled(false);
        for (String tag : push.getTags()) {
            push.editTags().removeTag(tag).apply();
        }
        // The server listens on the port the app sends to. base_url must name a port explicitly,
        // or getPort returns -1.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
        backend = BackendServer.start(port);
    }

    @After
    public void stopBackend() {
        // Stopping the server frees the port for the next test's server.
        backend.stop();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10000 ms. Each 10 ms sleep gives background threads, such as network
        // replies, time to post to the looper.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(10);
        }
        // After the deadline there is one last idle and check, and a failure carries this message.
        idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Starts the app for a user who has allowed storage, so that the start asks for nothing and
     * the started activities are only those that taps open, then waits until its home screen has
     * loaded the app info.
     */
    public static MainActivity startApp() throws InterruptedException {
        // The permission is granted before setup, so the start asks for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // "menu" in the preferences marks that the app info has loaded.
        waitFor(() -> activity.getSharedPreferences("Login", 0).contains("menu"));
        return activity;
    }

    /** Picks the drawer row with this title. */
    public static void pick(MainActivity activity, String title) {
        RecyclerView drawer = (RecyclerView) activity.drawerFragment.getView();
        // A RecyclerView that has not been laid out has no children. Only rows within the 4000 px
        // height are searched.
        layOut(drawer);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(title)) {
                row.performClick();
                // Idling finishes the fragment change the click started before returning.
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    public static View body(MainActivity activity) {
        // requireView throws when the fragment has no view yet.
        return screen(activity).requireView();
    }

    public static void assertScreen(MainActivity activity, Class<?> screen, String title) {
        assertEquals(screen, screen(activity).getClass());
        assertEquals(title, activity.getSupportActionBar().getTitle());
    }

    public static void waitForToast(String text) throws InterruptedException {
        // Only the latest toast is compared. If another toast follows the wanted one, the wait
        // fails.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Fills in the login screen on show and presses its visible login button. */
    public static void logIn(MainActivity activity, String username, String password) {
        View form = body(activity);
        ((EditText) form.findViewById(R.id.username)).setText(username);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        // When signup_layout shows, the visible button is login inside it; otherwise it is
        // login_one.
        boolean signUpLayout = form.findViewById(R.id.signup_layout).getVisibility() == View.VISIBLE;
        form.findViewById(signUpLayout ? R.id.login : R.id.login_one).performClick();
    }

    /** Lays a view out at phone size, so that a list binds all its rows. */
    public static void layOut(View view) {
        // The view is measured at exactly 480 by 4000 px.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
