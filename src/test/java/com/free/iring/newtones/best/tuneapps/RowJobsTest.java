/*
 * Robolectric tests for row behaviour: playing a preview from a row's icon, expanding options one
 * row at a time, closing on back through the interstitial, and releasing the player on stop and
 * destroy. start() gives the first two raw sounds known durations, and records the shadow of every
 * player created in creation order. It then builds the activity and idles, so posted ad loads have
 * run and the interstitial counts as loaded. player() returns the newest recorded player, so state
 * checks apply to whichever player was created last.
 */
package com.free.iring.newtones.best.tuneapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RowJobsTest {

    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // the host has no sound device: its player knows each raw sound of the first rows as half a second long
        for (int resId : new int[]{R.raw.abstracts, R.raw.amazed}) {
            // The uri must match the data source the activity gives the player. MediaInfo(500, 0)
            // means a 500 ms duration with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + resId),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        // Collects every player's shadow as it is created, so later taps and lifecycle steps can
        // be checked on the newest one.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the onAdLoaded callbacks that loadAd posts. This leaves the interstitial loaded,
        // which backShowsTheLoadedInterstitialThenCloses relies on.
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        return ((RecyclerView) activity.findViewById(R.id.programinglist)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void tapIcon(int position) {
        row(position).findViewById(R.id.imgIcon).performClick();
        idle();
    }

    private int icon(int position) {
        return shadowOf(((ImageView) row(position).findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId();
    }

    private ShadowMediaPlayer player() {
        return players.get(players.size() - 1);
    }

    @Test
    public void previewPlaysPausesResetsAndEnds() {
        // Trace: tap 0 starts playback with a pause icon, and a second tap pauses it with a play
        // icon. A third tap on 0 and then a tap on 1 leave row 1 started with a pause icon and row
        // 0 showing new_play.
        tapIcon(0);
        assertEquals(State.STARTED, player().getState());
        assertEquals(R.drawable.pause, icon(0));

        tapIcon(0);
        assertEquals(State.PAUSED, player().getState());
        assertEquals(R.drawable.play, icon(0));

        tapIcon(0);
        tapIcon(1);
        assertEquals(State.STARTED, player().getState());
        assertEquals(R.drawable.pause, icon(1));
        assertEquals(R.drawable.new_play, icon(0));

        // One second exceeds the 500 ms duration, so playback completes and row 1 returns to
        // new_play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(State.PLAYBACK_COMPLETED, player().getState());
        assertEquals(R.drawable.new_play, icon(1));
    }

    @Test
    public void tappingARowOpensItsOptionsAndClosesTheOther() {
        // Opening row 1 must close row 0, so at most one row shows its options.
        row(0).performClick();
        idle();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.llOptions).getVisibility());

        row(1).performClick();
        idle();
        assertEquals(View.GONE, row(0).findViewById(R.id.llOptions).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.llOptions).getVisibility());
    }

    @Test
    public void backShowsTheLoadedInterstitialThenCloses() {
        // The interstitial loaded during setup, so back shows it instead of finishing. show()
        // posts onAdClosed, and only after idling does the activity finish.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithNoInterstitialLoadedClosesAtOnce() {
        // create() alone, with no idle, leaves the posted load callback unrun. isLoaded is false,
        // so back must finish at once.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).create().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void stoppingOrDestroyingReleasesThePlayer() {
        tapIcon(0);
        // Pausing and stopping must bring the playing player to END. After restart and a new tap,
        // a fresh player is created, and destroy must bring that one to END too.
        controller.pause().stop();
        assertEquals(State.END, player().getState());

        controller.restart().resume();
        idle();
        tapIcon(0);
        controller.pause().destroy();
        assertEquals(State.END, player().getState());
    }
}
