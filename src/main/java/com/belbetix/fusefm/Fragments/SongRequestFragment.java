/*
 * Collects song, artist, your name and a message, requires only a non-blank song, and posts them
 * with the saved shop id to the song request endpoint, passing FormRequest.send a Runnable that
 * clears all four boxes.
 */
package com.belbetix.fusefm.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.Volley.FormRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the station to play a song.
 */
public class SongRequestFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_song_request, container, false);
        final EditText song = view.findViewById(R.id.song);
        final EditText artist = view.findViewById(R.id.artist);
        final EditText name = view.findViewById(R.id.name);
        final EditText message = view.findViewById(R.id.message);
        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check trims the song, but the untrimmed text is sent; artist, name and
                // message may be empty.
                if (song.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "Please enter a song", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, String> params = new HashMap<>();
                // The shop id is read at tap time, not when the view is created.
                params.put("shop_id", getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE).getString("shop_id", ""));
                params.put("song", song.getText().toString());
                params.put("artist", artist.getText().toString());
                params.put("name", name.getText().toString());
                params.put("message", message.getText().toString());
                // The form is cleared only through this callback, unlike the chat box, which is
                // cleared as soon as the request is queued.
                FormRequest.send(getActivity(), URLs.SONG_REQUEST, params, new Runnable() {
                    @Override
                    public void run() {
                        song.setText("");
                        artist.setText("");
                        name.setText("");
                        message.setText("");
                    }
                });
            }
        });
        return view;
    }
}
