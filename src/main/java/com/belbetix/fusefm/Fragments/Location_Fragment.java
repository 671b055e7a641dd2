/*
 * Shows the saved shop address and opens it in a maps app through a geo query; MainActivity is
 * told each time the view is created.
 */
package com.belbetix.fusefm.Fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belbetix.fusefm.MainActivity;
import com.belbetix.fusefm.R;

/**
 * The shop's address, and a button that opens it in a maps app.
 */
public class Location_Fragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        ((MainActivity) getActivity()).OnLocation();
        // Read once and captured by the click handler, so the map opens the address that was
        // shown.
        final String address = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE).getString("address", "");
        ((TextView) view.findViewById(R.id.address)).setText(address);
        view.findViewById(R.id.open_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Latitude and longitude are 0,0 and the encoded address goes in q; encoding keeps
                // spaces and commas in the query, for example "1 Main St" becomes "1%20Main%20St".
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
            }
        });
        return view;
    }
}
