/*
 * Shows the "about" text saved in the "Login" preferences; the layout's root is itself the
 * TextView.
 */
package com.belbetix.fusefm.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belbetix.fusefm.R;

/**
 * The shop's about text.
 */
public class Aboutus_Fragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView about = (TextView) inflater.inflate(R.layout.fragment_about, container, false);
        // Read once when the view is created, so it shows "" until the home screen has stored the
        // text, and later changes appear only when the view is rebuilt.
        about.setText(getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE).getString("about", ""));
        return about;
    }
}
