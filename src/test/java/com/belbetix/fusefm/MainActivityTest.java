package com.belbetix.fusefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belbetix.fusefm.Fragments.Info_Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {
    @Test
    public void startsOnTheHomeScreenServedByTheBackend() throws Exception {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Homepage", activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof Info_Fragment);
        waitFor(() -> ((TextView) activity.findViewById(R.id.shop_name)).getText().length() > 0);
        assertEquals("Fuse FM", ((TextView) activity.findViewById(R.id.shop_name)).getText().toString());
    }
}
