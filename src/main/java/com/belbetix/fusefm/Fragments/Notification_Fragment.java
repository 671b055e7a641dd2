/*
 * Loads the shop's notifications for the message groups saved on this device, posting the shop id
 * and a comma-joined group list to the notifications endpoint; ServerList shows each entry's
 * title, message and date.
 */
package com.belbetix.fusefm.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The shop's notifications for the message groups this device chose, newest first.
 */
public class Notification_Fragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        SharedPreferences prefs = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
        Map<String, String> params = new HashMap<>();
        params.put("shop_id", prefs.getString("shop_id", ""));
        // An empty or missing set sends ""; the order of the joined ids is not defined, so
        // {"a","b"} may go out as "a,b" or "b,a".
        params.put("groups", TextUtils.join(",", prefs.getStringSet("checked_message_list", new HashSet<String>())));
        ServerList.load(this, (ListView) view.findViewById(R.id.list), URLs.NOTIFICATIONS, params, "title", "message", "date");
        return view;
    }
}
