/*
 * Runs the app once end to end and prints what the home screen shows: the toolbar title, each
 * drawer row's title and every visible text under the body container. It then draws the whole
 * window into a bitmap and writes it as a PNG. The drawer must be laid out before its rows can be
 * read.
 */
package com.belbetix.fusefm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way its host would (README: "Start the app"): the backend stand-in, then
 * MainActivity; prints the home screen and saves it as target/home.png. Not part of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestBase {
    @Test
    public void launch() throws Exception {
        MainActivity activity = startApp();
        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
        RecyclerView drawer = (RecyclerView) activity.drawerFragment.getView();
        // A RecyclerView creates its row children only during layout, so before this getChildCount
        // would be zero and the loop would print nothing.
        layOut(drawer);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            System.out.println("Drawer: " + ((TextView) drawer.getChildAt(i).findViewById(R.id.title)).getText());
        }
        printTexts(activity.findViewById(R.id.container_body));
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size; a window not yet measured has width or
        // height zero, and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }

    /**
     * Walks the tree depth first. A visible TextView is printed and not descended into. A TextView
     * that is INVISIBLE or GONE is skipped, but a ViewGroup is descended into whatever its own
     * visibility. Other views print nothing.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("Body: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
