/*
 * Walks through the content screens opened from the drawer. About, Social and Location show stored
 * info and launch view intents, chat and the news feed sit behind login, Happy Meter and Song
 * Request send forms, and Live Stream plays audio. loadedList waits until the body's list holds a
 * given number of rows, which is how the tests wait for backend answers. playUntilDone presses
 * play and moves the main looper on in 100 ms steps until the status leaves "Playing". It then
 * checks that the button reads Play and the player is paused.
 */
package com.belbetix.fusefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belbetix.fusefm.Fragments.Chat_Fragment;
import com.belbetix.fusefm.Fragments.Feeds_main_Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ScreensTest extends AppTestBase {
    /**
     * Keeps waiting until the adapter is set and holds exactly rows items; any other final count
     * never satisfies the condition.
     */
    private static ListView loadedList(MainActivity activity, int rows) throws InterruptedException {
        ListView list = body(activity).findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void aboutSocialAndLocationShowTheStoredInfo() throws Exception {
        MainActivity activity = startApp();
        pick(activity, "About Us");
        assertTrue(((TextView) body(activity)).getText().toString().startsWith("Riverside Radio is a volunteer-run"));

        pick(activity, "Social");
        ListView links = loadedList(activity, 2);
        // Position 1 is the second of the two links, and clicking it starts a VIEW intent for that
        // link.
        links.performItemClick(null, 1, 0);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://twitter.example/riversideradio", link.getDataString());

        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, opening Location shows the "Location Permission" dialog while
        // the stored address still shows.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        pick(activity, "Location");
        assertEquals("Location Permission", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("12 High Street, Belfast BT1 1AA", ((TextView) body(activity).findViewById(R.id.address)).getText().toString());
        body(activity).findViewById(R.id.open_map).performClick();
        // The address goes into a geo query at 0,0 with URL encoding: each space becomes %20 and
        // the comma becomes %2C.
        assertEquals("geo:0,0?q=12%20High%20Street%2C%20Belfast%20BT1%201AA", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void newsFeedAndChatForTheLoggedInUser() throws Exception {
        MainActivity activity = startApp();
        pick(activity, "Chat");
        // Chat while logged out opens the login form; logging in then brings up the chat screen.
        logIn(activity, "member", "secret");
        waitFor(() -> screen(activity) instanceof Chat_Fragment);
        loadedList(activity, 1);
        // An empty message is refused at once with a toast, and nothing is sent.
        body(activity).findViewById(R.id.send).performClick();
        assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
        ((EditText) body(activity).findViewById(R.id.message)).setText("Play some jazz");
        body(activity).findViewById(R.id.send).performClick();
        // After sending, the list grows from 1 to 2 rows, with the new message last.
        ListView chat = loadedList(activity, 2);
        assertTrue(chat.getAdapter().getItem(1).toString().startsWith("Mary Member\nPlay some jazz\n"));

        pick(activity, "News Feed");
        waitFor(() -> screen(activity) instanceof Feeds_main_Fragment);
        ListView feed = loadedList(activity, 2);
        assertTrue(feed.getAdapter().getItem(0).toString().startsWith("Volunteers wanted\n"));

        // the feed itself refuses a stale token
        activity.getSharedPreferences("Login", 0).edit().putString("access_token", "an-older-token").apply();
        // The stale token is sent with the feed request, and the backend answers with the error
        // toast.
        activity.showFragment("News Feed");
        waitForToast("Invalid access token");
    }

    @Test
    public void happyMeterAndSongRequestSendTheirForms() throws Exception {
        MainActivity activity = startApp();
        pick(activity, "Happy Meter");
        body(activity).findViewById(R.id.submit).performClick();
        // Submitting without a rating brings the range error; with 4 stars the reply echoes 4/5.
        waitForToast("Rating must be between 1 and 5");
        ((RatingBar) body(activity).findViewById(R.id.rating)).setRating(4);
        body(activity).findViewById(R.id.submit).performClick();
        waitForToast("Thanks for rating us 4/5");

        pick(activity, "Song Request");
        body(activity).findViewById(R.id.submit).performClick();
        // A missing song is refused at once, before any request, so the toast is read without
        // waiting.
        assertEquals("Please enter a song", ShadowToast.getTextOfLatestToast());
        EditText song = body(activity).findViewById(R.id.song);
        song.setText("Blue Monday");
        ((EditText) body(activity).findViewById(R.id.artist)).setText("New Order");
        body(activity).findViewById(R.id.submit).performClick();
        waitForToast("Request for Blue Monday received");
        // A successful request clears the song field.
        assertEquals("", song.getText().toString());
    }

    /** Plays the live stream with the clock running until the line leaves "Playing". */
    private static void playUntilDone(MainActivity activity, TextView status) throws InterruptedException {
        body(activity).findViewById(R.id.play_stop).performClick();
        assertEquals("Playing the live stream", status.getText().toString());
        // the player's clock moves only as the main looper's clock is advanced
        waitFor(() -> {
            // Each 100 ms step lets the player's position and state callbacks run before the
            // status is read again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !status.getText().toString().startsWith("Playing");
        });
        assertEquals("Play", ((Button) body(activity).findViewById(R.id.play_stop)).getText().toString());
        assertFalse(activity.player.getPlayWhenReady());
    }

    @Test
    public void liveStreamPlaysToItsEndFailsOnABadUrlAndStops() throws Exception {
        MainActivity activity = startApp();
        pick(activity, "Live Stream");
        TextView status = body(activity).findViewById(R.id.stream_status);
        assertEquals("Stopped", status.getText().toString());
        playUntilDone(activity, status);
        // The player plays the url stored in the "Login" settings. It ends at 3000 ms, which is
        // where the played file stops.
        assertEquals("http://127.0.0.1:18080/files/jingle.wav",
                activity.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(3000, activity.player.getCurrentPosition());
        assertEquals("The live stream has ended", status.getText().toString());

        // A url with no file behind it makes playback fail, which shows the error status.
        activity.getSharedPreferences("Login", 0).edit().putString("url", "http://127.0.0.1:18080/files/none.mp3").apply();
        playUntilDone(activity, status);
        assertEquals("The live stream could not be played", status.getText().toString());

        // Play sets playWhenReady, and pressing again pauses and shows Stopped.
        body(activity).findViewById(R.id.play_stop).performClick();
        assertTrue(activity.player.getPlayWhenReady());
        body(activity).findViewById(R.id.play_stop).performClick();
        assertFalse(activity.player.getPlayWhenReady());
        assertEquals("Stopped", status.getText().toString());

        // Leaving the screen while playing pauses the player.
        body(activity).findViewById(R.id.play_stop).performClick();
        pick(activity, "Homepage");
        assertFalse(activity.player.getPlayWhenReady());
    }
}
