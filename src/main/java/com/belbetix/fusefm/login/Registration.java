/*
 * Collects five sign-up fields and checks that none is blank. It then posts them, with the stored
 * shop and app ids, to the register endpoint through FormRequest.send. The server's message is
 * toasted either way, and only a reply with success 1 closes the screen through the callback.
 */
package com.belbetix.fusefm.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belbetix.fusefm.R;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.Volley.FormRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs a new user up with the shop; on success the screen closes and the user can log in.
 */
public class Registration extends AppCompatActivity {
    /**
     * The five inputs, in the order register checks them.
     */
    EditText name, username, email, mobile, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);
        name = findViewById(R.id.name);
        username = findViewById(R.id.username);
        email = findViewById(R.id.email);
        mobile = findViewById(R.id.mobile);
        password = findViewById(R.id.password);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void register() {
        // The first empty field stops the send with a single toast. A field holding only
        // whitespace counts as empty.
        EditText[] fields = {name, username, email, mobile, password};
        for (EditText field : fields) {
            if (field.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Please fill in all fields", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        SharedPreferences prefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
        Map<String, String> params = new HashMap<>();
        params.put("name", name.getText().toString().trim());
        params.put("username", username.getText().toString().trim());
        params.put("email", email.getText().toString().trim());
        params.put("mobile_no", mobile.getText().toString().trim());
        // Unlike the other fields, the password is sent untrimmed, so leading and trailing spaces
        // are part of it.
        params.put("password", password.getText().toString());
        // Both ids come from the "Login" preferences, and when one is absent it is sent as an
        // empty string.
        params.put("shop_id", prefs.getString("shop_id", ""));
        params.put("appid", prefs.getString("app_id", ""));
        // The Runnable runs only when the JSON reply has success 1. On failure the screen stays
        // open so the user can correct the fields.
        FormRequest.send(this, URLs.REGISTER(), params, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
