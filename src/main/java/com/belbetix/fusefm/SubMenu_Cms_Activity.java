/*
 * Shows one page of HTML text, sent as the "cmsdata" extra, under a heading from the "title"
 * extra. Html.fromHtml turns the markup into styled text, so tags show as formatting rather than
 * as raw characters.
 */
package com.belbetix.fusefm;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A submenu entry's own page: its HTML (extra cmsdata) under its title.
 */
public class SubMenu_Cms_Activity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submenu_cms);
        ((TextView) findViewById(R.id.page_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.cms_text)).setText(Html.fromHtml(getIntent().getStringExtra("cmsdata")));
    }
}
