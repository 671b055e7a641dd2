/*
 * Presents a login or sign-up form inside a fragment and posts the credentials to the login
 * endpoint. On success it stores the returned profile and access token in the "Login" preferences,
 * then navigates onward. onCreateView reads the app id, shop id and self-register flag from those
 * preferences. It picks which of two layouts to show and which button acts as login, and records
 * either a target page or a submenu model from the arguments. After sendLogin succeeds,
 * showFragment turns away non-members and hands navigation to MainActivity, preferring the submenu
 * model over the page name. openFragment maps a key value to a destination fragment using stored
 * submenu and URL data.
 */
package com.belbetix.fusefm.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belbetix.fusefm.Fragments.Aboutus_Fragment;
import com.belbetix.fusefm.Fragments.Chat_Fragment;
import com.belbetix.fusefm.Fragments.Feeds_main_Fragment;
import com.belbetix.fusefm.Fragments.HappyMeter_Fragment;
import com.belbetix.fusefm.Fragments.Location_Fragment;
import com.belbetix.fusefm.Fragments.SubMenu_Fragment;
import com.belbetix.fusefm.Fragments.Webview_Fragment;
import com.belbetix.fusefm.MainActivity;
import com.belbetix.fusefm.Modal.Food;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.SQLite.SessionManager;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.Volley.AppController;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Log_in extends Fragment {
    EditText username, password;
    Button login;
    LinearLayout loginLayout;
    ImageView profile_pic;
    private ProgressDialog pDialog;
    private SessionManager session;
    /**
     * Submenu passed in the arguments; when set, it takes priority over page as the post-login
     * destination.
     */
    Food submenu_model;
    String page;
    Button forget_pass, signup, login_two;
    SharedPreferences prefs;
    /**
     * app_id and shop_id come from preferences and default to empty strings. They are sent with
     * every login request.
     */
    String app_id, shop_id,key_name,key_value;
    LinearLayout login_in, signUpLayout;
    /**
     * signup_req is 1 when self-registration is enabled, which switches the screen to the sign-up
     * layout.
     */
    int signup_req, selfRegister;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.log_in, container, false);
        // Uses the same "Login" preference file that sendLogin writes to, so showFragment later
        // reads the values just stored.
        prefs = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
        app_id = prefs.getString("app_id", "");
        shop_id = prefs.getString("shop_id", "");
        signup_req = prefs.getInt("self_register", 0);

        // The fragment must be created with an arguments bundle. A "page" string wins; only
        // without it is a serialized "submenu_model" looked at.
        if (getArguments().getString("page")!=null) {
            page = getArguments().getString("page");
            key_name = getArguments().getString("keyname");
            key_value = getArguments().getString("key_value");

        }
        else if(getArguments().getSerializable("submenu_model")!=null){
            submenu_model = (Food) getArguments().getSerializable("submenu_model");
            if(submenu_model!=null && submenu_model.getSubmenu_header()!=null){
                // Sets MainActivity's header up front, so it can be restored after the back stack
                // is popped on successful login.
                MainActivity.getInstance().header=submenu_model.getSubmenu_header();
            }
        }

        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);
        pDialog.setMessage("Please wait...");
        session = new SessionManager(getActivity());
        //----accessing views-------------
        username = view.findViewById(R.id.username);
        username.requestFocus();
        password = view.findViewById(R.id.password);
        signUpLayout = view.findViewById(R.id.signup_layout);
        loginLayout = view.findViewById(R.id.login_layout);
        // Gallery access, or self-registration enabled, shows the sign-up layout and wires
        // R.id.login. Otherwise the plain login layout and R.id.login_one are used. For example,
        // with self_register 0 and a key_value other than gallery, the login_layout is visible and
        // login_one submits.
        if (key_value!=null && key_value.equalsIgnoreCase(getString(R.string.gallery))) {
            loginLayout.setVisibility(View.GONE);
            signUpLayout.setVisibility(View.VISIBLE);
            login = view.findViewById(R.id.login);
        }else {
            if (signup_req == 1) {
                loginLayout.setVisibility(View.GONE);
                signUpLayout.setVisibility(View.VISIBLE);
                login = view.findViewById(R.id.login);
            } else {
                signUpLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                login = view.findViewById(R.id.login_one);
            }
        }

        signup = view.findViewById(R.id.signup);
        forget_pass = view.findViewById(R.id.forget_pass);
        forget_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Forgot_passord.class);
                // Forwards the destination page so the reset screen receives the same context.
                intent.putExtra("page", page);
                startActivity(intent);
            }
        });
        //--------Sign up------------------------------
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Registration.class);
                intent.putExtra("page", page);
                startActivity(intent);
            }
        });


        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty before any request is sent. The username is
                // checked first, so only one toast appears at a time.
                if (!username.getText().toString().isEmpty()) {
                    if (!password.getText().toString().isEmpty()) {
                        sendLogin(getActivity());
                    } else {
                        Toast.makeText(getActivity(), "Password required.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "please enter Username", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }


    private void sendLogin(final Context context) {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, URLs.getBaseUrl() + URLs.LOGIN(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                // The reply can arrive after the fragment is detached, when getActivity() would be
                // null; the dialog is still dismissed first.
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(response);
                    // The response carries credentials and the access token, so its body is not logged
                    Log.v("login", "response received");
                    // Here "success" is read as an integer, and only 1 counts as a successful
                    // login; any other value shows the server's "message".
                    if (obj.getInt("success") == 1) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard tied to this fragment's view before the screen is
                        // replaced.
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        JSONArray jsonArray = obj.getJSONArray("result");
                        // Each entry of "result" writes the same preference keys and then
                        // navigates. A missing key in an entry throws JSONException and stops the
                        // loop.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            String user_id = json.getString("cust_id");
                            String uname = json.getString("username");
                            String userfirstname = json.getString("name");
                            String email = json.getString("email");
                            String shopname = json.getString("shopname");
                            // This local shop_id shadows the field; the request itself used the
                            // field value read in onCreateView.
                            String shop_id = json.getString("shop_id");
                            String appid = json.getString("appid");
                            String gallery_admin = json.getString("gallery_admin");
                            String mobile_no = json.getString("mobile_no");
                            String profile_pic = json.getString("profile_pic");
                            String member = json.getString("member");
                            String access_token = json.getString("accesstoken");

                            session.setLogin(true);
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE).edit();
                            editor.putString("user_id", user_id);
                            editor.putString("gallery_admin", gallery_admin);
                            editor.putString("username", uname);
                            editor.putString("name", userfirstname);
                            editor.putString("shop_id", shop_id);
                            editor.putString("app_id", appid);
                            editor.putString("mobile_no", mobile_no);
                            editor.putString("img", profile_pic);
                            editor.putString("email", email);
                            editor.putString("shopname", shopname);
                            // Removes any stored "password" key, so no password is kept on the
                            // device after login.
                            editor.remove("password");
                            editor.putString("member", member);
                            editor.putString("access_token", access_token);
                            // apply() updates the in-memory preferences at once, so showFragment's
                            // read of "member" sees the new value.
                            editor.apply();

                            FragmentManager fmr = getActivity().getSupportFragmentManager();
                            // Pops the top back-stack entry before navigating, then restores the
                            // submenu header that the pop may have replaced.
                            if (fmr.getBackStackEntryCount() > 0) {
                                fmr.popBackStackImmediate();

                                if(submenu_model!=null && submenu_model.getSubmenu_header()!=null){
                                    MainActivity.getInstance().setCustomActionBar(submenu_model.getSubmenu_header());
                                }
                            }
                            // Uses the context captured when the request was sent, because
                            // showFragment needs it for resources and toasts.
                            showFragment(page,context);
                        }

                    } else {
                        Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                if (isAdded()) {
                    // Guarded by isAdded so no toast is built against a detached fragment.
                    Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Declares the body as form-encoded, which matches the key/value map returned by
                // getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            /**
             * Passing some request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The username and password are sent exactly as typed, without trimming, unlike
                // the reset screen's email.
                params.put("username", username.getText().toString());
                params.put("shop_id", shop_id);
                params.put("appid", app_id);
                params.put("password", password.getText().toString());
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq,"Log_in");
        // Dropping any cached response for this endpoint
        AppController.getInstance().getRequestQueue().getCache().remove(strReq.getCacheKey());
    }

    private void showFragment(String page, Context context) {
        // A missing "member" value defaults to "0" and is treated the same as a stored non-member,
        // so only the invalid-member toast is shown.
        if (prefs.getString("member", "0").equalsIgnoreCase("0")) {
            Toast.makeText(context, context.getString(R.string.invalid_member), Toast.LENGTH_SHORT).show();
        } else {
            // A submenu model from the arguments takes priority; otherwise navigation goes by the
            // page name, which may be null.
            if(submenu_model!=null){
                MainActivity.getInstance().showSubmenu(submenu_model);
            }else{
                MainActivity.getInstance().showFragment(page);
            }
        }
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void openFragment() {
        // Stays null for any key_value not matched below; the back stack is still popped, but
        // nothing is committed.
        Fragment selectedFragment = null;
        SharedPreferences prefs = getActivity().getSharedPreferences("Login", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        Type listType = new TypeToken<List<Food>>() {
        }.getType();
        String member = prefs.getString("member", "");
        // The stored "subMenuList" JSON is read as a list of Food. When no list is stored, Gson
        // returns null, which every size check guards.
        List<Food> subMenuList = gson.fromJson(prefs.getString("subMenuList", ""), listType);
        String url = "";
        if (prefs.getString("url", "") != null) {
            url = prefs.getString("url", "");
        }
        // The gallery key goes straight to the feeds screen without a membership check.
        if (key_value.equalsIgnoreCase(getString(R.string.gallery_key))) {
            Bundle bundle = new Bundle();
            bundle.putString("page", getString(R.string.news_feed));
            Feeds_main_Fragment fragment = new Feeds_main_Fragment();
            fragment.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_body, new Feeds_main_Fragment()).commit();
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.news_feed));
        } else {
            // Any key except gallery requires a non-"0" member value; an empty stored member
            // passes this check.
            if (!key_value.equalsIgnoreCase(getString(R.string.gallery_key)) && member.equalsIgnoreCase("0")) {
                Toast.makeText(getActivity(), getString(R.string.invalid_member), Toast.LENGTH_SHORT).show();
            } else {
                    if (key_value.equalsIgnoreCase(getString(R.string.product1_key)) || key_value.equalsIgnoreCase(getString(R.string.product2_key))
                            || key_value.equalsIgnoreCase(getString(R.string.product3_key)) || key_value.equalsIgnoreCase(getString(R.string.product4_key))
                            || key_value.equalsIgnoreCase(getString(R.string.product5_key)) || key_value.equalsIgnoreCase(getString(R.string.product6_key))) {
                        // Product keys 1 to 6 show the submenu when a non-empty list is stored,
                        // and otherwise the web view.
                        if (subMenuList != null && subMenuList.size() > 0) {
                            selectedFragment = new SubMenu_Fragment();
                        } else {
                            selectedFragment = new Webview_Fragment();
                        }
                    } else if (key_value.equalsIgnoreCase(getString(R.string.product7_key))) {
                        // Product key 7 prefers the submenu, then the web view when a URL is
                        // stored, and falls back to HappyMeter. For example, an empty list and an
                        // empty URL select HappyMeter_Fragment.
                        if (subMenuList != null && subMenuList.size() > 0) {
                            selectedFragment = new SubMenu_Fragment();
                        } else {
                            if (!url.equalsIgnoreCase("")) {
                                selectedFragment = new Webview_Fragment();
                            } else {
                                selectedFragment = new HappyMeter_Fragment();
                            }
                        }
                    } else if (key_value.equalsIgnoreCase(getString(R.string.product8_key))) {
                        // Product key 8 ignores the submenu list; a stored URL means the web view,
                        // otherwise chat.
                        if (!url.equalsIgnoreCase("")) {
                            selectedFragment = new Webview_Fragment();
                        } else {
                            selectedFragment = new Chat_Fragment();
                        }

                    } else if (key_value.equalsIgnoreCase(getString(R.string.product9_key))) {
                        selectedFragment = new Aboutus_Fragment();
                    } else if (key_value.equalsIgnoreCase(getString(R.string.product10_key))) {
                        // Product key 10 follows the same order as key 7 but falls back to the
                        // location screen.
                        if (subMenuList != null && subMenuList.size() > 0) {
                            selectedFragment = new SubMenu_Fragment();
                        } else {
                            if (!url.equalsIgnoreCase("")) {
                                selectedFragment = new Webview_Fragment();
                            } else {
                                selectedFragment = new Location_Fragment();
                            }

                        }
                    }
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // The transaction is created before the immediate pop and committed after it, so
                // the new fragment replaces whatever the pop leaves in the container.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStackImmediate();
                }

                if (selectedFragment != null) {
                    transaction.replace(R.id.container_body, selectedFragment);
                    // Added to the back stack, so Back returns from the chosen screen; the action
                    // bar title is set to key_name.
                    transaction.addToBackStack(null);
                    transaction.commit();
                    MainActivity.getInstance().getSupportActionBar().setTitle(key_name);
                }
            }
        }
    }
}
