/*
 * Loads the news feed once, when the view is created, by posting the shop id, user id and access
 * token from the "Login" preferences to the feeds endpoint. ServerList fills the list when the
 * answer arrives, with each entry's title, description and date on separate lines.
 */
package com.belbetix.fusefm.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;

import java.util.HashMap;
import java.util.Map;

/**
 * The news feed: the shop's posts for the logged-in user.
 */
public class Feeds_main_Fragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        SharedPreferences prefs = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
        Map<String, String> params = new HashMap<>();
        params.put("shop_id", prefs.getString("shop_id", ""));
        params.put("id", prefs.getString("user_id", ""));
        // The same three keys as the chat request, so the user must already be logged in and saved
        // under these names for the feed to carry real values.
        params.put("accesstoken", prefs.getString("access_token", ""));
        ServerList.load(this, (ListView) view.findViewById(R.id.list), URLs.FEEDS, params, "title", "description", "date");
        return view;
    }
}
