/*
 * Tests the Menu screen's list, whose entries open differently by type: a web page, a PDF
 * download, a text page, an audio player, an entry that only toasts, and a login-only page.
 * pickEntry clicks a row, idles and returns the activity that the click started. The tests build
 * that activity to check the opened screen. The web test checks that the back arrow steps back
 * only when the WebView has history.
 */
package com.belbetix.fusefm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbetix.fusefm.Fragments.SubMenu_Fragment;
import com.belbetix.fusefm.login.Log_in;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class SubmenuTest extends AppTestBase {
    /**
     * Returns null when the click started no activity, as with the toast-only entry at position 4.
     */
    private static Intent pickEntry(MainActivity activity, int position) {
        ((ListView) body(activity).findViewById(R.id.list)).performItemClick(null, position, 0);
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void submenuEntriesOpenByTheirType() throws Exception {
        MainActivity activity = startApp();
        pick(activity, "Menu");
        assertEquals("Menu", ((TextView) body(activity).findViewById(R.id.header)).getText().toString());
        assertEquals(6, ((ListView) body(activity).findViewById(R.id.list)).getAdapter().getCount());

        Intent web = pickEntry(activity, 0);
        assertEquals(SubMenu_Webview_Activity.class.getName(), web.getComponent().getClassName());
        // The url extra arrives percent-encoded, with %20 for the space.
        assertEquals("https://riversideradio.example/about%20us", web.getStringExtra("url"));
        SubMenu_Webview_Activity page = Robolectric.buildActivity(SubMenu_Webview_Activity.class, web).setup().get();
        assertEquals("Our Website", ((TextView) page.findViewById(R.id.page_title)).getText().toString());
        assertEquals("https://riversideradio.example/about%20us", ((WebView) page.findViewById(R.id.webview)).getUrl());

        Intent cms = pickEntry(activity, 2);
        SubMenu_Cms_Activity cmsPage = Robolectric.buildActivity(SubMenu_Cms_Activity.class, cms).setup().get();
        assertEquals("Opening Hours", ((TextView) cmsPage.findViewById(R.id.page_title)).getText().toString());
        assertTrue(((TextView) cmsPage.findViewById(R.id.cms_text)).getText().toString().contains("Mon-Fri 9-5"));

        Intent audio = pickEntry(activity, 3);
        // The audio entry's url is served by the local backend, and its bytes must equal the
        // packaged jingle resource.
        try (InputStream served = new URL(audio.getStringExtra("url")).openStream()) {
            assertArrayEquals(getClass().getResourceAsStream("/backend/files/jingle.wav").readAllBytes(), served.readAllBytes());
        }
        // Robolectric's MediaPlayer can prepare only a data source registered with media info;
        // here that is a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getStringExtra("url")), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ActivityController<SubMenu_Audio_Activity> player = Robolectric.buildActivity(SubMenu_Audio_Activity.class, audio).setup();
        idle();
        player.get().findViewById(R.id.play_pause).performClick();
        assertTrue(player.get().mediaPlayer.isPlaying());
        player.get().findViewById(R.id.play_pause).performClick();
        assertFalse(player.get().mediaPlayer.isPlaying());
        // The shadow is captured before destroy so the player's final state can still be read
        // afterwards.
        ShadowMediaPlayer shadowPlayer = shadowOf(player.get().mediaPlayer);
        player.destroy();
        // Destroying the activity must release the player, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowPlayer.getState());

        pickEntry(activity, 4);
        assertEquals("Under development", ShadowToast.getTextOfLatestToast());

        // a login-only entry asks a logged-out user to log in first, then opens
        pickEntry(activity, 5);
        // The login form replaces the list as the body screen.
        assertScreen(activity, Log_in.class, "Login");
        // drawn over the list, the form hides it and takes its own taps
        assertTrue(body(activity).isClickable() && body(activity).getBackground() != null);
        logIn(activity, "member", "secret");
        // After login, the pending entry opens by itself and the Menu screen comes back.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("https://riversideradio.example/members", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        assertScreen(activity, SubMenu_Fragment.class, "Menu");
        // logged in, the token check lets it through, once its answer has come
        ((ListView) body(activity).findViewById(R.id.list)).performItemClick(null, 5, 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SubMenu_Webview_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pdfEntryIsDownloadedUnderItsNameAndOpened() throws Exception {
        MainActivity activity = startApp();
        pick(activity, "Menu");
        ((ListView) body(activity).findViewById(R.id.list)).performItemClick(null, 1, 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        // The file is saved under the external storage pdf folder with the entry's file name.
        File pdf = new File(Environment.getExternalStorageDirectory(), "pdf/menu.pdf");
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // handed to the viewer as content that the app's provider serves from the file
        assertEquals("content", viewer.getData().getScheme());
        try (Cursor shared = activity.getContentResolver().query(viewer.getData(), null, null, null, null)) {
            shared.moveToFirst();
            assertEquals("menu.pdf", shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(pdf.length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
        try (InputStream served = getClass().getResourceAsStream("/backend/files/menu.pdf")) {
            // The saved file's bytes must equal the resource the backend served.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(pdf.toPath()));
        }
    }

    @Test
    public void webPageLoadsItsUrlAndBackStepsBackInItsHistory() throws Exception {
        MainActivity activity = startApp();
        pick(activity, "Website");
        WebView web = (WebView) body(activity);
        assertEquals("https://riversideradio.example/", web.getUrl());
        // With no history, the back arrow does not call goBack.
        activity.img_back.performClick();
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        // the user follows a link
        shadowOf(web).pushEntryToHistory("https://riversideradio.example/");
        shadowOf(web).pushEntryToHistory("https://riversideradio.example/news");
        activity.img_back.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals("https://riversideradio.example/", web.getUrl());
    }
}
