/*
 * Builds the navigation drawer's list: a fixed first row, then the entries parsed from the JSON
 * array saved under "menu" in the "Login" preferences. The adapter reads the shared items list
 * directly, so loadMenu rebuilds that list in place and then notifies the adapter. A tap goes
 * through onItemPicked, which highlights the row, writes the entry's routing fields to the same
 * preferences, closes the drawer and only then calls the listener, so the listener sees the fresh
 * values. setUp and setDrawerListener must both run before the first tap, because onItemPicked
 * uses the drawer layout, the container view and the listener.
 */
package com.belbetix.fusefm.Drawer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbetix.fusefm.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer: "Homepage", then the menu stored by the home screen. A pick stores the item's key,
 * url, login_required and submenu in the "Login" prefs for MainActivity's routing.
 */
public class FragmentDrawer extends Fragment {
    /**
     * Set by setUp and used by onItemPicked to close the drawer.
     */
    public DrawerLayout mDrawerLayout;
    /**
     * The drawer's own view, looked up by id in setUp; closeDrawer needs it to know which drawer
     * to close.
     */
    public View containerView;
    public NavigationDrawerAdapter mAdapter;
    private FragmentDrawerListener drawerListener;
    /**
     * Backs every row of the adapter; position 0 is always the fixed "Homepage" entry.
     */
    private final List<JSONObject> items = new ArrayList<>();

    /**
     * Called after the picked entry's fields are stored, with the tapped row view and its position
     * in items.
     */
    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is itself the RecyclerView, so the inflated view is cast and returned
        // as is.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new NavigationDrawerAdapter();
        recyclerView.setAdapter(mAdapter);
        // Runs after the adapter is created because loadMenu ends by notifying mAdapter.
        loadMenu();
        return recyclerView;
    }

    /**
     * Reads the stored menu again; the notification item shows only while "showNotificationMenu"
     * is true.
     */
    public void loadMenu() {
        // Read on every call, so a menu saved by the home screen after this fragment was created
        // shows up on the next call.
        SharedPreferences prefs = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
        // Clears first so that repeated calls do not append duplicate rows.
        items.clear();
        try {
            // This entry has only a title, so picking it stores key "", url "", login_required 0
            // and an empty submenu, through org.json's opt defaults.
            items.add(new JSONObject().put("title", "Homepage"));
            // With no saved menu the default "[]" leaves the drawer with only the Homepage row.
            JSONArray menu = new JSONArray(prefs.getString("menu", "[]"));
            for (int i = 0; i < menu.length(); i++) {
                JSONObject item = menu.getJSONObject(i);
                // Compares the key to the notification string resource ignoring case, so a key of
                // "NOTIFICATION" is treated the same as "Notification"; every other entry is
                // always kept.
                if (!item.optString("key").equalsIgnoreCase(getString(R.string.notification))
                        || prefs.getBoolean("showNotificationMenu", false)) {
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            // A parse error keeps the rows added before it, and the method still reaches the
            // notify below.
            e.printStackTrace();
        }
        // Runs after the catch so the list is redrawn even when parsing stopped early.
        mAdapter.notifyDataSetChanged();
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        final ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState is posted so that it runs after the drawer layout has been laid out and the
        // toggle icon matches the drawer's real open or closed state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    private void onItemPicked(View view, int position) {
        // The whole list is redrawn so that the old row loses its highlight and the new one gains
        // it.
        mAdapter.setSelectedItem(position);
        mAdapter.notifyDataSetChanged();
        JSONObject item = items.get(position);
        JSONArray submenu = item.optJSONArray("submenu");
        // Written through apply, which updates the in-memory preferences at once, so the listener
        // called below already reads these values.
        getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putString("key", item.optString("key"))
                .putString("url", item.optString("url"))
                .putInt("login_required", item.optInt("login_required"))
                .putString("subMenuList", submenu == null || submenu.length() == 0 ? "" : submenu.toString())
                .apply();
        // The drawer is closed before the listener runs.
        mDrawerLayout.closeDrawer(containerView);
        drawerListener.onDrawerItemSelected(view, position);
    }

    public class NavigationDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Starts at 0, so the Homepage row is highlighted until another row is picked.
         */
        private int selectedItem;

        public void setSelectedItem(int position) {
            selectedItem = position;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_drawer_row, parent, false);
            // An empty anonymous holder is enough because each bind looks the title view up again.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.title)).setText(items.get(position).optString("title"));
            // Every bind sets one of the two colours, so a recycled row never keeps the highlight
            // from the position it showed before.
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(),
                    position == selectedItem ? R.color.row_selected : R.color.row_normal));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's current position at click time instead of the bound
                    // position, because rows are recycled and the list can be rebuilt after
                    // binding.
                    onItemPicked(v, holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
