/*
 * Holds app-wide helpers: the message group names taken from the app info, and a dialog in which
 * the user picks which groups' pushes reach this device. The dialog's ticks live in a local array.
 * The OK handler reads that array back to set the Airship tags and to save the choice in the
 * "Login" preferences.
 */
package com.belbetix.fusefm.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belbetix.fusefm.R;
import com.urbanairship.UAirship;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Methods {
    /** The shop's message groups, trimmed, from the last app info. */
    public static String[] message_array;

    /**
     * Lets the user tick the message groups whose pushes this device gets. OK stores the ticked
     * names and tags the device with them; with none ticked it gets the all-users tag.
     */
    public static void showUserListDialog(final Activity activity, final String[] groups, List<String> checked) {
        // Ticks start from the saved choice, and a group missing from checked starts unticked.
        // Duplicate names get the same tick.
        final boolean[] ticked = new boolean[groups.length];
        for (int i = 0; i < groups.length; i++) {
            ticked[i] = checked.contains(groups[i]);
        }
        new AlertDialog.Builder(activity)
                .setTitle("Message Groups")
                .setMultiChoiceItems(groups, ticked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Only this array changes while the dialog is open, so Cancel leaves the
                        // tags and the preferences as they were.
                        ticked[which] = isChecked;
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Set<String> names = new HashSet<>();
                        // Every group is either added or removed, so unticking a group drops a tag
                        // set earlier. Each edit is applied on its own.
                        for (int i = 0; i < groups.length; i++) {
                            if (ticked[i]) {
                                names.add(groups[i]);
                                UAirship.shared().getPushManager().editTags().addTag(groups[i]).apply();
                            } else {
                                UAirship.shared().getPushManager().editTags().removeTag(groups[i]).apply();
                            }
                        }
                        // With nothing ticked, the all-users tag is added. When some groups are
                        // ticked, that tag is not removed here.
                        if (names.isEmpty()) {
                            UAirship.shared().getPushManager().editTags().addTag(activity.getString(R.string.alltag)).apply();
                        }
                        // openFirst is written as true on every OK.
                        activity.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                                .putStringSet("checked_message_list", names)
                                .putBoolean("openFirst", true)
                                .apply();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
