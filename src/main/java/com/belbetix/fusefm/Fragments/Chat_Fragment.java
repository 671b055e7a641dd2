/*
 * Shows the shop's chat and sends messages through a single path: loadMessages posts the shop id,
 * user id, access token and a message text to the chat endpoint, and ServerList refills the list
 * with each entry's name, message and date. Opening the screen calls it with an empty message, and
 * each send calls it with the typed text, so every send also reloads the list.
 */
package com.belbetix.fusefm.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;

import java.util.HashMap;
import java.util.Map;

/**
 * The shop's chat: its messages, and a box to send one.
 */
public class Chat_Fragment extends Fragment {
    ListView list;
    EditText message;
    /**
     * Kept as a field because the click handler calls loadMessages long after onCreateView has
     * returned.
     */
    SharedPreferences prefs;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        prefs = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
        list = view.findViewById(R.id.list);
        message = view.findViewById(R.id.message);
        view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input only shows a toast; the check trims the text, but
                // the text is sent untrimmed.
                if (message.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), "Please enter a message", Toast.LENGTH_SHORT).show();
                } else {
                    loadMessages(message.getText().toString());
                    // The box is cleared as soon as the request is queued, whatever the server
                    // answers.
                    message.setText("");
                }
            }
        });
        // The first load sends "" as the message text.
        loadMessages("");
        return view;
    }

    private void loadMessages(String text) {
        Map<String, String> params = new HashMap<>();
        // Values that are not yet saved are sent as empty strings.
        params.put("shop_id", prefs.getString("shop_id", ""));
        params.put("id", prefs.getString("user_id", ""));
        params.put("accesstoken", prefs.getString("access_token", ""));
        params.put("message", text);
        ServerList.load(this, list, URLs.CHAT, params, "name", "message", "date");
    }
}
