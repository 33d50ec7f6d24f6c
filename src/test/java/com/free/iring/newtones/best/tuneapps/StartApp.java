/*
 * Renders the started activity's whole window into a bitmap and prints each laid-out row's title,
 * so the screen can be inspected by hand. It asserts nothing. NATIVE graphics mode is needed for
 * drawing to produce real pixels.
 */
package com.free.iring.newtones.best.tuneapps;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the app as Android does, writes its screen to target/screen.png and prints the rows it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // this host has no Google Play services
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view. Bitmap.createBitmap throws if either side
        // is zero, so layout must have happened first.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.programinglist);
        // Only attached children are visited, that is rows on screen, not the whole adapter. Ad
        // rows have no textTitle, so their class name is printed in brackets.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.textTitle);
            System.out.println(title != null ? title.getText() : "[" + row.getClass().getName() + "]");
        }
        System.out.println("Screen written to target/screen.png");
    }
}
