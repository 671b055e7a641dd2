/*
 * Exercises MainActivity's main flows against the local backend. These are the first load of app
 * info into preferences and the drawer, the toasts when the backend is down or does not know the
 * app, and drawer navigation by item title, including the login and membership gates. They also
 * cover back handling and the STARTUP extra. Most tests begin with startApp, then act through pick
 * or direct calls and follow each action with idle or waitFor before checking the screen's
 * fragment class and toolbar title. The "Login" shared preferences carry state between the
 * backend's answers, the drawer and the screens.
 */
package com.belbetix.fusefm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belbetix.fusefm.Fragments.Aboutus_Fragment;
import com.belbetix.fusefm.Fragments.HappyMeter_Fragment;
import com.belbetix.fusefm.Fragments.Info_Fragment;
import com.belbetix.fusefm.Fragments.Location_Fragment;
import com.belbetix.fusefm.Fragments.Notification_Fragment;
import com.belbetix.fusefm.Fragments.Social_Fragment;
import com.belbetix.fusefm.Fragments.SongRequestFragment;
import com.belbetix.fusefm.Fragments.SubMenu_Fragment;
import com.belbetix.fusefm.Fragments.Webview_Fragment;
import com.belbetix.fusefm.SQLite.SessionManager;
import com.belbetix.fusefm.Utils.Methods;
import com.belbetix.fusefm.login.Log_in;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class MainActivityTest extends AppTestBase {
    @Test
    public void homeScreenLoadsAndStoresTheAppInfo() throws Exception {
        MainActivity activity = startApp();
        assertScreen(activity, Info_Fragment.class, "Homepage");
        assertEquals("Riverside Radio", ((TextView) activity.findViewById(R.id.shop_name)).getText().toString());
        SharedPreferences prefs = activity.getSharedPreferences("Login", 0);
        assertEquals("12", prefs.getString("shop_id", ""));
        assertEquals("riversideradio-app", prefs.getString("app_id", ""));
        assertEquals(0, prefs.getInt("self_register", -1));
        assertEquals("-70", prefs.getString("beacon_api_key", ""));
        assertEquals("Thanks for visiting Riverside Radio", prefs.getString("leave_msg_body", ""));
        // The three message groups from the response land in the static Methods.message_array,
        // which PushTest later sets to null.
        assertArrayEquals(new String[]{"Youth", "Staff", "Volunteers"}, Methods.message_array);
        // Homepage and the menu, without the notification item until push is enabled
        assertEquals(12, activity.drawerFragment.mAdapter.getItemCount());

        // turned, the activity is made again with one home screen, not one over the restored one
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        // Recreate restores the saved fragments. Idling lets pending transactions commit before
        // counting, so a home screen added over the restored one would make the count 2, not 1.
        idle();
        assertEquals(1, screens(turned.get()));
    }

    /**
     * Counts the fragments attached to the body container; anything above 1 means a screen was
     * added over another rather than replacing it.
     */
    private static long screens(MainActivity activity) {
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment.getId() == R.id.container_body).count();
    }

    @Test
    public void unreachableBackendOrUnknownAppLeavesAMessage() throws Exception {
        // With the backend stopped the info request fails, giving the toast, yet the Homepage
        // screen still shows.
        backend.stop();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The answer arrives off the main flow, so the toast is polled for instead of read at
        // once.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not reach the server", ShadowToast.getTextOfLatestToast());
        assertScreen(activity, Info_Fragment.class, "Homepage");

        // a backend that does not know this app's id
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", backend.port()), 0);
        other.createContext("/", exchange -> {
            // success 0 with a message is the failure shape. The app is expected to toast the
            // message and store no menu.
            byte[] body = "{\"success\":0,\"message\":\"Unknown app id\"}".getBytes(StandardCharsets.UTF_8);
            // A fixed length is declared, so it must equal the body's byte count.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        try {
            // setInfo repeats the info request directly, without recreating the activity.
            activity.setInfo();
            waitFor(() -> "Unknown app id".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(activity.getSharedPreferences("Login", 0).contains("menu"));
        } finally {
            // Stopped with no delay in finally, so the port is freed even when an assertion fails.
            other.stop(0);
        }
    }

    @Test
    public void drawerPicksOpenTheScreenOfTheirKey() throws Exception {
        MainActivity activity = startApp();
        // pick takes the drawer title, while assertScreen takes the expected fragment class and
        // toolbar title. These can differ, as Song Request opens with "Add Request".
        pick(activity, "Social");
        assertScreen(activity, Social_Fragment.class, "Social");
        pick(activity, "Website");
        assertScreen(activity, Webview_Fragment.class, "Website");
        // The back arrow shows only on the web screen and is hidden again once Menu opens.
        assertEquals(View.VISIBLE, activity.img_back.getVisibility());
        pick(activity, "Menu");
        assertScreen(activity, SubMenu_Fragment.class, "Menu");
        assertEquals(View.GONE, activity.img_back.getVisibility());
        pick(activity, "Happy Meter");
        assertScreen(activity, HappyMeter_Fragment.class, "Happy Meter");
        pick(activity, "About Us");
        assertScreen(activity, Aboutus_Fragment.class, "About Us");
        pick(activity, "Location");
        assertScreen(activity, Location_Fragment.class, "Location");
        pick(activity, "Live Stream");
        assertScreen(activity, StreamingFragment.class, "Live Stream");
        pick(activity, "Song Request");
        assertScreen(activity, SongRequestFragment.class, "Add Request");
        // logged out: chat, the news feed and login-only items ask for login
        for (String item : new String[]{"Chat", "News Feed", "Members Area"}) {
            // Each item opens the Log_in screen instead of its own screen.
            pick(activity, item);
            assertScreen(activity, Log_in.class, "Login");
        }
        pick(activity, "Homepage");
        assertScreen(activity, Info_Fragment.class, "Homepage");

        // a logged-in non-member is refused a login-only item
        new SessionManager(activity).setLogin(true);
        activity.getSharedPreferences("Login", 0).edit().putString("member", "0").apply();
        pick(activity, "Members Area");
        assertEquals(activity.getString(R.string.invalid_member), ShadowToast.getTextOfLatestToast());
        // The refusal keeps the previous screen and title rather than opening anything.
        assertScreen(activity, Info_Fragment.class, "Homepage");
        // The body is clickable with a background, and only one fragment sits in the container.
        assertTrue(body(activity).isClickable() && body(activity).getBackground() != null);
        assertEquals(1, screens(activity));

        // the notification item shows once push is on, with the group setting button
        activity.getSharedPreferences("Login", 0).edit().putBoolean("showNotificationMenu", true).apply();
        // loadMenu rebuilds the drawer so the new flag is read; without it the Notifications row
        // would not exist for pick.
        activity.drawerFragment.loadMenu();
        pick(activity, "Notifications");
        assertScreen(activity, Notification_Fragment.class, "Notifications");
        assertEquals(View.VISIBLE, activity.setting_btn.getVisibility());

        // an unknown key leaves the screen and its title
        activity.getSharedPreferences("Login", 0).edit().putString("key", "unknown").apply();
        // Neither the stored key nor the title matches a screen, so nothing is replaced and
        // Notifications stays with its title.
        activity.showFragment("Unknown");
        idle();
        assertScreen(activity, Notification_Fragment.class, "Notifications");
    }

    @Test
    public void backPopsClosesTheDrawerOrAsksToQuit() throws Exception {
        MainActivity activity = startApp();
        pick(activity, "Social");
        // About is added over Social through the submenu path, so back has an entry to pop.
        activity.replaceSubMenuFragment(new Aboutus_Fragment(), "About");
        idle();
        activity.onBackPressed();
        idle();
        // After the pop, Social is back under the title "Info" and the first drawer row is
        // highlighted.
        assertScreen(activity, Social_Fragment.class, "Info");
        RecyclerView drawer = (RecyclerView) activity.drawerFragment.getView();
        layOut(drawer);
        // The cast assumes the first row's background is a ColorDrawable; any other background
        // makes the check throw.
        assertEquals(ContextCompat.getColor(activity, R.color.row_selected),
                ((ColorDrawable) drawer.getChildAt(0).getBackground()).getColor());

        // Passing false opens the drawer without animation, so it is open at once.
        activity.drawerFragment.mDrawerLayout.openDrawer(GravityCompat.START, false);
        idle();
        activity.onBackPressed();
        for (int frame = 0; frame < 50; frame++) {  // the close slides: run its frames
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.drawerFragment.mDrawerLayout.computeScroll();
        }
        assertFalse(activity.drawerFragment.mDrawerLayout.isDrawerOpen(GravityCompat.START));

        // With nothing to pop and the drawer closed, back asks to quit.
        activity.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are You Sure You Want To Quit?", shadowOf(quit).getMessage().toString());
        // The negative button keeps the activity running. The next back press shows a new dialog,
        // whose positive button finishes it.
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startupExtraFinishesAfter12SecondsAndFragmentExtraIsRouted() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Login", 0).edit().putString("key", "product9").apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("STARTUP", "true").putExtra("fragment", "About Us");
        // setup runs the activity through resume, so both extras are handled before the checks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        assertScreen(activity, Aboutus_Fragment.class, "About Us");
        // Advancing 11 s leaves the activity running; 1 s more reaches 11 + 1 = 12 s, and the
        // STARTUP timer finishes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }
}
