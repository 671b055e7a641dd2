/*
 * Shows the home screen from values cached in the "Login" preferences, then refreshes them by
 * posting the app id to the app-info endpoint. On a successful answer storeAppInfo overwrites the
 * settings, passes the whole answer to MainActivity for its message groups, makes the drawer
 * reload its menu, redraws this screen and, while a flag stays false, opens the notification
 * pop-up. The drawer and other screens later read the keys written here, so this is where their
 * data comes from.
 */
package com.belbetix.fusefm.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belbetix.fusefm.MainActivity;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.Volley.AppController;
import com.belbetix.fusefm.Volley.FormRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The home screen: loads the app's settings and menu from the backend into the "Login" prefs and
 * shows the shop's name and about text.
 */
public class Info_Fragment extends Fragment {
    /**
     * Each key is copied as a string; org.json returns "" for an absent key, so a key missing from
     * the answer overwrites an older value with "". "social" and "menu" hold arrays and are saved
     * as their JSON text, which the drawer and the social screen parse back.
     */
    private static final String[] STRING_SETTINGS = {"shop_id", "shopname", "about", "address", "beacon_status",
            "beacon_appid", "beacon_apptoken", "beacon_api_key", "only_deliver_once_every", "arrive_msg_body",
            "leave_msg_body", "social", "menu"};
    TextView shopName, about;
    Button enableNotifications;
    SharedPreferences prefs;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        prefs = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
        shopName = view.findViewById(R.id.shop_name);
        about = view.findViewById(R.id.about);
        enableNotifications = view.findViewById(R.id.enable_notifications);
        enableNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showNotificationPopUp(prefs.getString("shop_id", ""));
            }
        });
        // Cached values are shown at once, before the network answer, so a returning user does not
        // see an empty screen.
        showInfo();
        loadAppInfo();
        return view;
    }

    private void showInfo() {
        shopName.setText(prefs.getString("shopname", ""));
        about.setText(prefs.getString("about", ""));
        // The button stays visible unless "buttonHide" has been set to true.
        enableNotifications.setVisibility(prefs.getBoolean("buttonHide", false) ? View.GONE : View.VISIBLE);
    }

    private void loadAppInfo() {
        Map<String, String> params = new HashMap<>();
        // The app id comes from a string resource rather than from the preferences, and
        // storeAppInfo saves that same value.
        params.put("app_id", getString(R.string.app_id));
        AppController.getInstance().addToRequestQueue(new FormRequest(URLs.APP_INFO, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The answer may arrive after the fragment was removed; returning early avoids
                // using getActivity and getString when no activity is attached.
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing "success" key throws and is caught below, so that answer is only
                    // logged.
                    if (json.getInt("success") == 1) {
                        storeAppInfo(json);
                    } else {
                        // Any value other than 1 shows the server's message and leaves the stored
                        // settings as they were.
                        Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures change nothing stored; the cached values stay on screen.
                if (isAdded()) {
                    Toast.makeText(getActivity(), "Could not reach the server", Toast.LENGTH_LONG).show();
                }
            }
        }), "Info_Fragment");
    }

    private void storeAppInfo(JSONObject json) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("app_id", getString(R.string.app_id));
        for (String name : STRING_SETTINGS) {
            editor.putString(name, json.optString(name));
        }
        // Saved as an int, 0 when the key is absent.
        editor.putInt("self_register", json.optInt("self_register"));
        // apply updates the in-memory preferences at once, so loadMenu and showInfo below already
        // read the new values.
        editor.apply();
        MainActivity activity = (MainActivity) getActivity();
        activity.getMessageGroup(json);
        // Called here because the drawer reads "menu" only inside loadMenu and would otherwise
        // keep showing the old menu.
        activity.drawerFragment.loadMenu();
        showInfo();
        // This code only reads the flag, so while it stays false the pop-up opens after every
        // successful load.
        if (!prefs.getBoolean("isNotificationPopUpShow", false)) {
            activity.showNotificationPopUp(prefs.getString("shop_id", ""));
        }
    }
}
