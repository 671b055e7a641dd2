/*
 * Shared by the list screens: queues one form request and, when the answer arrives while the
 * fragment is still attached, either toasts the server's message or replaces the list's adapter
 * with one text row per result entry. A network error gives a fixed toast, and a reply that cannot
 * be parsed is only logged, so the list keeps whatever it showed before.
 */
package com.belbetix.fusefm.Fragments;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belbetix.fusefm.Volley.AppController;
import com.belbetix.fusefm.Volley.FormRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fills a screen's list from a backend answer {"success":1,"result":[...]}, one row per entry with
 * the given fields on their own lines; any other answer is toasted.
 */
class ServerList {
    /**
     * fields gives both the keys read from each entry and the order in which they appear in a row.
     */
    static void load(final Fragment fragment, final ListView list, String path, Map<String, String> params,
            final String... fields) {
        AppController.getInstance().addToRequestQueue(new FormRequest(path, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Answers for a fragment that has already left are dropped, because getActivity
                // would then have no activity to give the toast or the adapter.
                if (!fragment.isAdded()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing "success" or "message" key throws and is only logged below.
                    if (json.getInt("success") != 1) {
                        Toast.makeText(fragment.getActivity(), json.getString("message"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    JSONArray result = json.getJSONArray("result");
                    List<String> rows = new ArrayList<>();
                    for (int i = 0; i < result.length(); i++) {
                        StringBuilder row = new StringBuilder();
                        for (String field : fields) {
                            // The separator is added only once the row has text, so empty leading
                            // fields leave no blank lines: with title, description, date set to
                            // "", "Hi", "Mon" the row is "Hi\nMon", but "A", "", "Mon" gives
                            // "A\n\nMon".
                            row.append(row.length() > 0 ? "\n" : "").append(result.getJSONObject(i).optString(field));
                        }
                        rows.add(row.toString());
                    }
                    // A new adapter each time replaces the earlier rows; an empty result shows an
                    // empty list.
                    list.setAdapter(new ArrayAdapter<>(fragment.getActivity(), android.R.layout.simple_list_item_1, rows));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (fragment.isAdded()) {
                    Toast.makeText(fragment.getActivity(), "Could not reach the server", Toast.LENGTH_LONG).show();
                }
            }
        }), path);
    }
}
