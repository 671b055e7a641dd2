/*
 * Sends a whole-star rating for the saved shop each time the button is tapped.
 */
package com.belbetix.fusefm.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.Volley.FormRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Rates the shop from 1 to 5.
 */
public class HappyMeter_Fragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_happy_meter, container, false);
        final RatingBar rating = view.findViewById(R.id.rating);
        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                // The shop id is read at tap time, so a value saved after the view was created is
                // still used.
                params.put("shop_id", getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE).getString("shop_id", ""));
                // The cast drops any fraction, so a half-star rating of 3.5 is sent as "3" and 0.5
                // is sent as "0".
                params.put("rating", String.valueOf((int) rating.getRating()));
                // No follow-up action is passed, so the stars are left as they are after sending.
                FormRequest.send(getActivity(), URLs.HAPPY_METER, params, null);
            }
        });
        return view;
    }
}
