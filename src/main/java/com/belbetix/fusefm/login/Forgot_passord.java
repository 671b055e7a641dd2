/*
 * Lets a user request a password reset by email. The submit button posts the trimmed address as
 * form parameter "email" to the base URL plus the forgot endpoint, through the shared Volley
 * queue. The JSON reply's "message" is shown as a toast, and the screen closes only when "success"
 * is true. A non-cancelable progress dialog covers the request and is dismissed on both the
 * response and error paths. The header and login buttons just close the screen.
 */
package com.belbetix.fusefm.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belbetix.fusefm.R;
import com.belbetix.fusefm.SQLite.SessionManager;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.Volley.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Forgot_passord extends AppCompatActivity {

    EditText email;
    Button submit, login;
    private ProgressDialog pDialog;
    private SessionManager session;
    /**
     * Optional "page" extra from the launching intent; it stays null when no extras are passed.
     */
    String page;
    ImageView img_close;
    private RelativeLayout header1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_passord);
        Bundle bundle = getIntent().getExtras();
        // getExtras() returns null when the intent carries no extras, so the lookup is guarded.
        if (bundle != null) {
            page = bundle.getString("page");
        }

        submit = findViewById(R.id.submit);
        login = findViewById(R.id.login);
        pDialog = new ProgressDialog(this);
        // Non-cancelable, so the user cannot dismiss the dialog and resubmit while a request is in
        // flight.
        pDialog.setCancelable(false);
        pDialog.setMessage("Please wait...");
        session = new SessionManager(getApplicationContext());
        email = findViewById(R.id.email);
        header1=findViewById(R.id.header1);
        header1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMail();
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void sendMail() {
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, URLs.getBaseUrl()+ URLs.FORGOT(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the dialog also closes when the body is not valid
                // JSON.
                hideDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing or non-boolean "success" key throws JSONException, which the catch
                    // below reports as a long toast.
                    boolean success = object.getBoolean("success");
                    Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                    // On failure the activity stays open with the typed email, so the user can
                    // correct it and retry.
                    if (success) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers network failures and HTTP error statuses, which never reach the JSON
                // parsing above.
                hideDialog();
                Toast.makeText(getApplicationContext(),error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            /**
             * Passing some request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Read when Volley builds the request body, so the field's current text is sent,
                // with surrounding whitespace removed.
                params.put("email", email.getText().toString().trim());
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq,"Forgot_passord");
        // Dropping any cached response for this endpoint
        AppController.getInstance().getRequestQueue().getCache().remove(strReq.getCacheKey());
    }

    private void showDialog() {
        // The guard keeps a repeated submit from showing the already visible dialog again.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // The guard makes the call harmless when the dialog is not showing, because both response
        // paths call it.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
