/*
 * Checks that the banner becomes visible once its ad loads, and that the adapter shows every entry
 * of activity.ringtones in order. Most positions must show their title in textTitle. The entry
 * titled "Rectanglar" must be a com.facebook.ads.AdView row, and "AdMobRectanglar" an AdView row.
 */
package com.free.iring.newtones.best.tuneapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void listShowsEveryEntryInOrderAndBannerShowsOnceLoaded() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Visible only after loadAd's posted onAdLoaded has run, hence the idle just before.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.programinglist);
        assertEquals(activity.ringtones.size(), list.getAdapter().getItemCount());
        for (int i = 0; i < activity.ringtones.size(); i++) {
            // Scrolling and idling lay out position i. Without it,
            // findViewHolderForAdapterPosition gives null for rows off screen.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            String title = activity.ringtones.get(i).title;
            if (title.equals("Rectanglar")) {
                assertTrue(row instanceof com.facebook.ads.AdView);
            } else if (title.equals("AdMobRectanglar")) {
                assertTrue(row instanceof AdView);
            } else {
                assertEquals(title, ((TextView) row.findViewById(R.id.textTitle)).getText().toString());
            }
        }
        // Pins the layout: entry 0 is a sound, and positions 5 and 11 are ad placeholders.
        assertEquals("Abstracts", activity.ringtones.get(0).title);
        assertEquals("Rectanglar", activity.ringtones.get(5).title);
        assertEquals("AdMobRectanglar", activity.ringtones.get(11).title);
    }
}
