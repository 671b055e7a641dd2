/*
 * Lists the submenu that the drawer saved as JSON under "subMenuList", parsed with Gson into Food
 * objects and shown by title under a header passed in the arguments. A tap routes by the entry's
 * login_required: entries that need no login go straight to MainActivity.showSubmenu, others have
 * the access token checked when the session says the user is logged in, and otherwise go to the
 * login screen.
 */
package com.belbetix.fusefm.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belbetix.fusefm.MainActivity;
import com.belbetix.fusefm.Modal.Food;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.SQLite.SessionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of a menu item's submenu; a pick opens the entry by its type, behind the login and
 * the token check when it needs them.
 */
public class SubMenu_Fragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        final SharedPreferences prefs = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
        // The anonymous TypeToken subclass carries the List<Food> element type, so Gson builds
        // Food objects rather than generic maps.
        final List<Food> subMenuList = new Gson().fromJson(prefs.getString("subMenuList", ""),
                new TypeToken<List<Food>>() {
                }.getType());
        List<String> titles = new ArrayList<>();
        // Titles are added in list order, so a tapped position indexes subMenuList directly.
        for (Food food : subMenuList) {
            titles.add(food.getSubmenu_title());
        }
        TextView header = view.findViewById(R.id.header);
        // The caller must supply an arguments bundle with "submenu_header".
        header.setText(getArguments().getString("submenu_header"));
        header.setVisibility(View.VISIBLE);
        ListView list = view.findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                MainActivity activity = (MainActivity) getActivity();
                Food food = subMenuList.get(position);
                // Any value other than 1, including the 0 that an absent key gives, opens the
                // entry without a login.
                if (food.getLogin_required() != 1) {
                    activity.showSubmenu(food);
                } else if (new SessionManager(activity).isLoggedIn()) {
                    activity.validateSubmenuAccessToken(food, prefs.getString("access_token", ""));
                } else {
                    activity.openLoginSubmenu(food);
                }
            }
        });
        return view;
    }
}
