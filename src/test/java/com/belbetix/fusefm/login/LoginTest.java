/*
 * Runs the login, sign-up, password-reset and token-check flows end to end, driving MainActivity
 * through the AppTestBase helpers and opening Registration and Forgot_passord directly. Results
 * are read from the Login shared preferences, SessionManager, started intents and the latest
 * toast. Steps that need a server answer wait for a screen, preference or toast before asserting,
 * while checks the screens make on their own are asserted at once.
 */
package com.belbetix.fusefm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.belbetix.fusefm.AppTestBase;
import com.belbetix.fusefm.Fragments.Chat_Fragment;
import com.belbetix.fusefm.Fragments.Feeds_main_Fragment;
import com.belbetix.fusefm.Fragments.Info_Fragment;
import com.belbetix.fusefm.MainActivity;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.SQLite.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
    @Test
    public void logInStoresTheSessionAndOpensThePage() throws Exception {
        MainActivity activity = startApp();
        pick(activity, "Chat");
        logIn(activity, "member", "secret");
        waitFor(() -> screen(activity) instanceof Chat_Fragment);
        assertScreen(activity, Chat_Fragment.class, "Chat");
        assertTrue(new SessionManager(activity).isLoggedIn());
        SharedPreferences prefs = activity.getSharedPreferences("Login", 0);
        // The stored id and member flag come from the server's answer for the member account; the
        // password is sent with the request but must not be kept.
        assertEquals("101", prefs.getString("user_id", ""));
        assertEquals("1", prefs.getString("member", ""));
        assertFalse(prefs.getString("access_token", "").isEmpty());
        assertFalse(prefs.contains("password"));
    }

    @Test
    public void aLoginAnswerThatComesAfterTheScreenIsGoneIsDropped() throws Exception {
        // Built by hand rather than with startApp so that the controller is kept for the recreate
        // below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> controller.get().getSharedPreferences("Login", 0).contains("menu"));
        pick(controller.get(), "Chat");
        logIn(controller.get(), "member", "secret");
        Dialog waiting = ShadowDialog.getLatestDialog();
        // turned while the answer is on its way
        controller.recreate();
        // Once the progress dialog from the lost request has closed, the recreated activity must
        // still show the Homepage rather than Chat, so the late answer opened nothing.
        waitFor(() -> !waiting.isShowing());
        assertScreen(controller.get(), Info_Fragment.class, "Homepage");
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPasswords() throws Exception {
        MainActivity activity = startApp();
        pick(activity, "Chat");
        logIn(activity, "", "");
        // The two empty-field refusals are read from the latest toast at once, without waiting;
        // the wrong password needs the server's answer, so that toast is awaited.
        assertEquals("please enter Username", ShadowToast.getTextOfLatestToast());
        logIn(activity, "member", "");
        assertEquals("Password required.", ShadowToast.getTextOfLatestToast());
        logIn(activity, "member", "wrong");
        waitForToast("Invalid username or password");
        assertFalse(new SessionManager(activity).isLoggedIn());
        assertScreen(activity, Log_in.class, "Login");
    }

    @Test
    public void signUpMakesAUserWhoCanLogInButIsNoMember() throws Exception {
        MainActivity activity = startApp();
        pick(activity, "News Feed");
        // the gallery's login offers sign-up
        assertEquals(View.VISIBLE, body(activity).findViewById(R.id.signup_layout).getVisibility());
        assertEquals(View.GONE, body(activity).findViewById(R.id.login_layout).getVisibility());
        body(activity).findViewById(R.id.forget_pass).performClick();
        Intent forgot = shadowOf(activity).getNextStartedActivity();
        assertEquals(Forgot_passord.class.getName(), forgot.getComponent().getClassName());
        // The reset screen is handed the page that asked for the login.
        assertEquals("News Feed", forgot.getStringExtra("page"));
        body(activity).findViewById(R.id.signup).performClick();
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Registration.class.getName(), signUp.getComponent().getClassName());

        Registration registration = Robolectric.buildActivity(Registration.class, signUp).setup().get();
        registration.findViewById(R.id.submit).performClick();
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
        // fields and values are paired by index, so both arrays must keep the same length and
        // order.
        int[] fields = {R.id.name, R.id.username, R.id.email, R.id.mobile, R.id.password};
        String[] values = {"Nia Newcomer", "member", "nia@example.org", "07700900002", "pw1"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) registration.findViewById(fields[i])).setText(values[i]);
        }
        registration.findViewById(R.id.submit).performClick();
        // The username member already exists, so the form stays open; changing just that field is
        // enough for the next submit to pass.
        waitForToast("Username already taken");
        assertFalse(registration.isFinishing());
        ((EditText) registration.findViewById(R.id.username)).setText("nia");
        registration.findViewById(R.id.submit).performClick();
        waitForToast("Registration successful");
        assertTrue(registration.isFinishing());

        logIn(activity, "nia", "pw1");
        // The new account is not a member: logging in still stores a session, but the page is
        // refused with the invalid_member text.
        waitForToast(activity.getString(R.string.invalid_member));
        assertTrue(new SessionManager(activity).isLoggedIn());
    }

    @Test
    public void forgotPasswordToastsTheServersAnswer() throws Exception {
        startApp();
        for (String email : new String[]{"mary@riversideradio.example", "nobody@example.org"}) {
            Forgot_passord screen = Robolectric.setupActivity(Forgot_passord.class);
            ((EditText) screen.findViewById(R.id.email)).setText(email);
            screen.findViewById(R.id.submit).performClick();
            // Matching on the address keeps the first address's toast from satisfying the wait for
            // the second one.
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(" " + email));
            // only a sent reset mail closes the screen
            assertEquals(email.startsWith("mary"), screen.isFinishing());
        }
        assertTrue(ShadowToast.showedToast("A password reset link has been sent to mary@riversideradio.example"));
        assertTrue(ShadowToast.showedToast("No account found for nobody@example.org"));
        for (int close : new int[]{R.id.header1, R.id.login}) {
            Forgot_passord screen = Robolectric.setupActivity(Forgot_passord.class);
            screen.findViewById(close).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void tokenCheckOpensTheScreenOrAsksForLoginAgain() throws Exception {
        MainActivity activity = startApp();
        pick(activity, "Members Area");
        logIn(activity, "member", "secret");
        // Logging in through Members Area only has to store the session here; the checks that
        // matter are the later News Feed visits.
        waitFor(() -> new SessionManager(activity).isLoggedIn());
        pick(activity, "News Feed");
        waitFor(() -> screen(activity) instanceof Feeds_main_Fragment);
        assertScreen(activity, Feeds_main_Fragment.class, "News Feed");

        // a token from an earlier login no longer passes
        activity.getSharedPreferences("Login", 0).edit().putString("access_token", "an-older-token").apply();
        pick(activity, "News Feed");
        // The stale token is refused by the check, and the user is sent back to the login screen
        // instead of the feed.
        waitForToast(activity.getString(R.string.invald_token));
        assertScreen(activity, Log_in.class, "Login");
    }
}
