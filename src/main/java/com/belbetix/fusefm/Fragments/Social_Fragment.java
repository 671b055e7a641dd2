/*
 * Reads the "social" JSON array from the "Login" preferences once into two parallel lists, showing
 * the titles and opening the url at the same index when a row is tapped.
 */
package com.belbetix.fusefm.Fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belbetix.fusefm.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's social links; a tap opens the link.
 */
public class Social_Fragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        final List<String> titles = new ArrayList<>();
        final List<String> urls = new ArrayList<>();
        try {
            // With nothing saved, the "[]" default gives an empty list.
            JSONArray social = new JSONArray(getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE).getString("social", "[]"));
            for (int i = 0; i < social.length(); i++) {
                // Both lists gain one value in the same pass, so a row's position indexes both; an
                // entry without "url" gets "".
                titles.add(social.getJSONObject(i).optString("title"));
                urls.add(social.getJSONObject(i).optString("url"));
            }
        } catch (JSONException e) {
            // On a parse error the entries read before it are kept; the two lists still have equal
            // length, because the first lookup of an index throws before either list is changed.
            e.printStackTrace();
        }
        ListView list = view.findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The stored text is parsed as given, and the app that opens it is chosen by its
                // scheme.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(position))));
            }
        });
        return view;
    }
}
