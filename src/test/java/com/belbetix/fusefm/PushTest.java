/*
 * Covers push settings on MainActivity. The message group dialog saves its choice in the "Login"
 * preferences and mirrors it as push tags. A code popup turns user notifications on or off, and
 * the notification list is filtered by the chosen groups. groupDialog finds the open "Message
 * Groups" dialog among every shown dialog, and tags reads the push manager's current tag set. The
 * checks therefore cover both the stored preferences and the push library's state.
 */
package com.belbetix.fusefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import com.belbetix.fusefm.Fragments.Notification_Fragment;
import com.belbetix.fusefm.Utils.Methods;
import com.urbanairship.UAirship;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PushTest extends AppTestBase {
    /**
     * Every shown dialog is scanned, not only the latest, because the code popup can be shown
     * after it. The first one that is showing with that title is returned, and the test fails if
     * there is none.
     */
    private static AlertDialog groupDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && "Message Groups".equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no message group dialog");
    }

    private static Set<String> tags() {
        return UAirship.shared().getPushManager().getTags();
    }

    @Test
    public void groupDialogStoresTheChoiceAndSetsTheTags() throws Exception {
        MainActivity activity = startApp();
        SharedPreferences prefs = activity.getSharedPreferences("Login", 0);
        // it opened by itself on the first load
        AlertDialog dialog = groupDialog();
        // Item 1 is "Staff" in the stored groups Youth, Staff and Volunteers.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.singleton("Staff"), prefs.getStringSet("checked_message_list", null));
        // openFirst is true once a choice has been saved. The next test sets it itself to keep the
        // dialog from opening on reloads.
        assertTrue(prefs.getBoolean("openFirst", false));
        assertEquals(Collections.singleton("Staff"), tags());

        // the setting button opens it again with the choice ticked; none ticked means all users
        activity.setting_btn.performClick();
        dialog = groupDialog();
        // The dialog's list is laid out so its rows exist before their checked state is read.
        layOut(dialog.getListView());
        assertTrue(dialog.getListView().isItemChecked(1));
        // Clicking the ticked item unticks it, leaving nothing chosen. Saving that replaces the
        // tags with the single alltag value.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.singleton(activity.getString(R.string.alltag)), tags());

        // with no groups known, the button only says so
        Methods.message_array = null;
        UAirship.shared().getPushManager().editTags().removeTag(activity.getString(R.string.alltag)).apply();
        // With no groups, the button shows the no-group toast instead of the dialog.
        activity.setting_btn.performClick();
        assertEquals(activity.getString(R.string.no_message_group), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singleton(activity.getString(R.string.alltag)), tags());
    }

    @Test
    public void notificationPasswordTurnsPushOnOrOff() throws Exception {
        MainActivity activity = startApp();
        SharedPreferences prefs = activity.getSharedPreferences("Login", 0);
        prefs.edit().putBoolean("openFirst", true).apply();  // no group dialog on the home screen's reloads
        // The code popup opened on start is the latest dialog, and its custom view is the EditText
        // for the code.
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        EditText code = (EditText) shadowOf(popup).getView();
        // An empty code only toasts, and the popup stays open.
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter code", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());

        // A wrong code is refused by the backend and turns user notifications off. The trailing
        // space is part of the expected toast.
        code.setText("wrong");
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Notification disabled ");
        assertFalse(UAirship.shared().getPushManager().getUserNotificationsEnabled());

        // the home screen's button opens it again; cancel turns push off
        activity.findViewById(R.id.enable_notifications).performClick();
        idle();
        popup = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel dismisses the popup and stores buttonHide as false.
        popup.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(popup.isShowing());
        assertFalse(prefs.getBoolean("buttonHide", true));

        // The popup is opened with the shop id stored by the info load.
        activity.showNotificationPopUp(prefs.getString("shop_id", ""));
        idle();
        popup = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(popup).getView()).setText("push123");
        // The right code enables notifications and finishes this activity. The restarted activity
        // is built from the intent it started, and its drawer now has the Notifications row.
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Notification enabled successfully");
        assertTrue(UAirship.shared().getPushManager().getUserNotificationsEnabled());
        assertTrue(activity.isFinishing());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        pick(restarted, "Notifications");
        assertScreen(restarted, Notification_Fragment.class, "Notifications");
    }

    @Test
    public void notificationListFollowsTheChosenGroups() throws Exception {
        MainActivity activity = startApp();
        // Only Youth is chosen. The key and the empty url are stored as the Notifications screen
        // expects them.
        activity.getSharedPreferences("Login", 0).edit()
                .putStringSet("checked_message_list", new HashSet<>(Collections.singleton("Youth")))
                .putString("key", "notification").putString("url", "").apply();
        activity.showFragment("Notifications");
        idle();
        ListView list = body(activity).findViewById(R.id.list);
        // The list is filled when the backend answers, so the adapter is waited for.
        waitFor(() -> list.getAdapter() != null);
        // Two rows show for Youth: the Youth club item first, then Station news.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Youth club\n"));
        assertTrue(list.getAdapter().getItem(1).toString().startsWith("Station news\n"));
    }
}
