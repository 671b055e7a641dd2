/*
 * Sends form-encoded POST requests to the backend through AppController's Volley queue. The
 * constructor joins the base address with the path, and Volley asks getParams for the body fields
 * when it builds the request. send wraps this for screens: it parses the JSON reply, shows its
 * message and runs a callback on success.
 */
package com.belbetix.fusefm.Volley;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belbetix.fusefm.Utils.URLs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A form-encoded POST to one of the backend's endpoints, as the screens send them.
 */
public class FormRequest extends StringRequest {
    private final Map<String, String> params;

    public FormRequest(String path, Map<String, String> params, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        // For example, the path "/register" gives base_url + "/register".
        super(Request.Method.POST, URLs.getBaseUrl() + path, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Returns the caller's map as it was given, and Volley form-encodes it as the body.
        return params;
    }

    /**
     * Sends a form whose answer is {"success":0|1,"message":...}: toasts the message, and runs
     * onSuccess, if any, when it succeeded.
     */
    public static void send(final Context context, String path, Map<String, String> params, final Runnable onSuccess) {
        AppController.getInstance().addToRequestQueue(new FormRequest(path, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The message is toasted whether success is 0 or 1.
                    Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    if (json.getInt("success") == 1 && onSuccess != null) {
                        onSuccess.run();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or has no "message" shows nothing. A reply that has
                    // a message but no "success" shows the message and runs nothing.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures show Volley's error text instead, and onSuccess does
                // not run.
                Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
            }
        }), path);
    }
}
