/*
 * Shows a scrolling list of bundled raw audio clips with ad slots mixed in, and lets the user
 * preview each clip and apply it as the phone ringtone, alarm, notification sound or a contact's
 * ringtone, or share it. onCreate fills the ringtones list and hands it to RingtoneAdapter, whose
 * rows draw themselves from each entry's playing and expanded flags; click handlers change those
 * flags and the playingIndex and selectedIndex fields, then ask the adapter to redraw the rows
 * involved. Applying or sharing a clip first copies it to a file in external storage through
 * downloadRingtone, then registers that file in the media store or passes a URI to another app.
 * Setting a contact's tone takes two calls: the contact button stores ringtoneFile and launches a
 * contact picker, and onActivityResult later writes that file's path to the picked contact. One
 * MediaPlayer serves every row and is freed by releasePlayer on each new preview, in onStop and in
 * onDestroy.
 */
package com.free.iring.newtones.best.tuneapps;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Backs the adapter, so an index here is an adapter position; it also holds placeholder
     * entries whose title plus a resId of 100 mark an ad slot rather than a clip.
     */
    List<RingtoneItem> ringtones;
    /**
     * The single preview player, null before the first preview and after releasePlayer; each new
     * preview replaces it, so only one clip sounds at a time.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Adapter position of the row last toggled through its play icon, or -1 before any tap; used
     * to clear that row's playing flag when another row is toggled, and in onStop.
     */
    private int playingIndex = -1;
    /**
     * Adapter position of the row whose options panel was last toggled, or -1; lets a tap on one
     * row collapse the panel of the row chosen before.
     */
    private int selectedIndex = -1;
    /**
     * Set to this in onCreate; the adapter and holder code use it as the Context for views,
     * drawables, permission checks and starting activities.
     */
    Activity activity;

    /**
     * Resets and releases the shared player and nulls the field so later callers see no player;
     * any exception from a player in a bad state is swallowed, so the lifecycle methods that call
     * this never fail here.
     */
    private void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Tags the contact picker started from the contact button; onActivityResult acts only on
     * results carrying this code.
     */
    private int pickRequestCode = 1001;

    /**
     * Receives the picked contact and writes the path of ringtoneFile, which the contact button
     * set just before launching the picker, into that contact's CUSTOM_RINGTONE column. A
     * cancelled pick, null data, another request code, a null URI or an empty cursor all end
     * without any write.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null)
            if (requestCode == pickRequestCode) {
                Uri uri = data.getData();

                // The id and lookup key together build the lookup URI used for the update; the
                // display name only feeds the toast.
                String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY};

                Cursor cursor = null;
                if (uri != null) {
                    cursor = getContentResolver().query(uri, projection, null, null, null);
                }

                // Only the first row of the result is read.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                    String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // The update targets this lookup URI rather than the URI the picker returned;
                    // when it is null the cursor is closed and the contact is left untouched.
                    Uri lookupUri = ContactsContract.Contacts.getLookupUri(id, lookupKey);
                    if (lookupUri == null) {
                        cursor.close();
                        return;
                    }

                    ContentValues map = new ContentValues(1);
                    map.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, ringtoneFile.getAbsolutePath());
                    // update returns the number of rows changed; only exactly one counts as
                    // success and shows a toast, any other count passes silently.
                    int res = getContentResolver().update(lookupUri, map, null, null);
                    if (res == 1) {
                        Toast.makeText(activity.getApplicationContext(), displayName + " has been set as name .", Toast.LENGTH_LONG).show();
                    }
                    cursor.close();
                } else if (cursor != null) {
                    cursor.close();
                }
            }
    }

    /**
     * File copied by downloadRingtone for the contact button; kept in a field because it has to
     * last until onActivityResult runs. It is null before any contact tap and after a failed copy.
     */
    private File ringtoneFile;


    /**
     * *****************************************
     * AdMob Codes
     * *****************************************
     */

    AdView bannerAd;
    /**
     * Created and loaded in onCreate and shown on back press; it is reloaded after each close so a
     * later back press can show another ad.
     */
    InterstitialAd interstitialAd;

    /**
     * When an interstitial is loaded, back press shows it and finishes the activity only once the
     * ad is closed; otherwise back is handled normally. The listener is set after show on each
     * such press, replacing any earlier one.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // A fresh ad is requested before finishing.
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                    finish();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up the banner and interstitial ads, builds the fixed ringtones list and attaches the
     * adapter. activity is assigned before the list is attached, since holders created later use
     * it as their context.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        bannerAd = (AdView) findViewById(R.id.adView);
        bannerAd.loadAd(new AdRequest.Builder().build());
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner becomes visible only once an ad has loaded; until then it keeps the
                // visibility given in the layout.
                bannerAd.setVisibility(View.VISIBLE);
            }


        });

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        activity = this;

        // List order is display order: after each run of five clips a placeholder with resId 100
        // is added, alternating "Rectanglar" (view type 1) and "AdMobRectanglar" (view type 2),
        // except the last seven clips, which have none. For example position 5 is a type-1 slot
        // and position 11 a type-2 slot.
        ringtones = new ArrayList<>();

        ringtones.add(new RingtoneItem("Abstracts", R.raw.abstracts));
        ringtones.add(new RingtoneItem("Amazed", R.raw.amazed));
        ringtones.add(new RingtoneItem("Apex", R.raw.apex));
        ringtones.add(new RingtoneItem("Applering", R.raw.applering));
        ringtones.add(new RingtoneItem("Atone", R.raw.atone));
        // Here 100 is not a raw resource; with this title getItemViewType turns the entry into an
        // ad row, which gets no ItemHolder and so no play or option handlers.
        ringtones.add(new RingtoneItem("Rectanglar", 100));
        ringtones.add(new RingtoneItem("Banana", R.raw.banana));
        ringtones.add(new RingtoneItem("Bark", R.raw.bark));
        ringtones.add(new RingtoneItem("Beacon", R.raw.beacon));
        ringtones.add(new RingtoneItem("Behappy", R.raw.behappy));
        ringtones.add(new RingtoneItem("Belltower", R.raw.belltower));
        ringtones.add(new RingtoneItem("AdMobRectanglar", 100));
        ringtones.add(new RingtoneItem("Bestmusical", R.raw.bestmusical));
        ringtones.add(new RingtoneItem("Blues", R.raw.blues));
        ringtones.add(new RingtoneItem("Brazil", R.raw.brazil));
        ringtones.add(new RingtoneItem("Bulletin", R.raw.bulletin));
        ringtones.add(new RingtoneItem("Bytheseaside", R.raw.bytheseaside));
        ringtones.add(new RingtoneItem("Rectanglar", 100));
        ringtones.add(new RingtoneItem("Circuit", R.raw.circuit));
        ringtones.add(new RingtoneItem("Coldlife", R.raw.coldlife));
        ringtones.add(new RingtoneItem("Coldpyano", R.raw.coldpyano));
        ringtones.add(new RingtoneItem("Constellation", R.raw.constellation));
        ringtones.add(new RingtoneItem("Cool", R.raw.cool));
        ringtones.add(new RingtoneItem("AdMobRectanglar", 100));
        ringtones.add(new RingtoneItem("Cosmic", R.raw.cosmic));
        ringtones.add(new RingtoneItem("Crystals", R.raw.crystals));
        ringtones.add(new RingtoneItem("Darthvader", R.raw.darthvader));
        ringtones.add(new RingtoneItem("Despacito", R.raw.despacito));
        ringtones.add(new RingtoneItem("Digitaltone", R.raw.digitaltone));
        ringtones.add(new RingtoneItem("Rectanglar", 100));
        ringtones.add(new RingtoneItem("Djdespacito", R.raw.djdespacito));
        ringtones.add(new RingtoneItem("Drump", R.raw.drump));
        ringtones.add(new RingtoneItem("Duck", R.raw.duck));
        ringtones.add(new RingtoneItem("Elegant", R.raw.elegant));
        ringtones.add(new RingtoneItem("Elegent", R.raw.elegent));
        ringtones.add(new RingtoneItem("AdMobRectanglar", 100));
        ringtones.add(new RingtoneItem("Fabtingtong", R.raw.fabtingtong));
        ringtones.add(new RingtoneItem("Fast", R.raw.fast));
        ringtones.add(new RingtoneItem("Frozen", R.raw.frozen));
        ringtones.add(new RingtoneItem("Galaxy", R.raw.galaxy));
        ringtones.add(new RingtoneItem("Galliard", R.raw.galliard));
        ringtones.add(new RingtoneItem("Rectanglar", 100));
        ringtones.add(new RingtoneItem("Getflow", R.raw.getflow));
        ringtones.add(new RingtoneItem("Gooff", R.raw.gooff));
        ringtones.add(new RingtoneItem("Harp", R.raw.harp));
        ringtones.add(new RingtoneItem("Hillside", R.raw.hillside));
        ringtones.add(new RingtoneItem("Humble", R.raw.humble));
        ringtones.add(new RingtoneItem("AdMobRectanglar", 100));
        ringtones.add(new RingtoneItem("Il", R.raw.il));
        ringtones.add(new RingtoneItem("Iletme", R.raw.iletme));
        ringtones.add(new RingtoneItem("Illuminate", R.raw.illuminate));
        ringtones.add(new RingtoneItem("Illusion", R.raw.illusion));
        ringtones.add(new RingtoneItem("Im", R.raw.im));
        ringtones.add(new RingtoneItem("Rectanglar", 100));
        ringtones.add(new RingtoneItem("Infinity", R.raw.infinity));
        ringtones.add(new RingtoneItem("Jaiho", R.raw.jaiho));
        ringtones.add(new RingtoneItem("Jumppingdance", R.raw.jumppingdance));
        ringtones.add(new RingtoneItem("Kishna", R.raw.kishna));
        ringtones.add(new RingtoneItem("Let", R.raw.let));
        ringtones.add(new RingtoneItem("AdMobRectanglar", 100));
        ringtones.add(new RingtoneItem("Constellation", R.raw.constellation));
        ringtones.add(new RingtoneItem("Li", R.raw.li));
        ringtones.add(new RingtoneItem("Loclz", R.raw.loclz));
        ringtones.add(new RingtoneItem("Mili", R.raw.mili));
        ringtones.add(new RingtoneItem("Mixup", R.raw.mixup));
        ringtones.add(new RingtoneItem("Rectanglar", 100));
        ringtones.add(new RingtoneItem("Morning", R.raw.morning));
        ringtones.add(new RingtoneItem("Motorcycle", R.raw.motorcycle));
        ringtones.add(new RingtoneItem("Nice", R.raw.nice));
        ringtones.add(new RingtoneItem("Nightowl", R.raw.nightowl));
        ringtones.add(new RingtoneItem("Noflavor", R.raw.noflavor));
        ringtones.add(new RingtoneItem("AdMobRectanglar", 100));
        ringtones.add(new RingtoneItem("Nokia", R.raw.nokia));
        ringtones.add(new RingtoneItem("Old", R.raw.old));
        ringtones.add(new RingtoneItem("Oldcarhorn", R.raw.oldcarhorn));
        ringtones.add(new RingtoneItem("Oldphone", R.raw.oldphone));
        ringtones.add(new RingtoneItem("Oldsimple", R.raw.oldsimple));
        ringtones.add(new RingtoneItem("Rectanglar", 100));
        ringtones.add(new RingtoneItem("Opazic", R.raw.opazic));
        ringtones.add(new RingtoneItem("Opening", R.raw.opening));
        ringtones.add(new RingtoneItem("Opening1", R.raw.opening1));
        ringtones.add(new RingtoneItem("Opening2", R.raw.opening2));
        ringtones.add(new RingtoneItem("Openingmix", R.raw.openingmix));
        ringtones.add(new RingtoneItem("AdMobRectanglar", 100));
        ringtones.add(new RingtoneItem("Ormix", R.raw.ormix));
        ringtones.add(new RingtoneItem("Oweme", R.raw.oweme));
        ringtones.add(new RingtoneItem("Perfect", R.raw.perfect));
        ringtones.add(new RingtoneItem("Pianoriff", R.raw.pianoriff));
        ringtones.add(new RingtoneItem("Pinball", R.raw.pinball));
        ringtones.add(new RingtoneItem("Rectanglar", 100));
        ringtones.add(new RingtoneItem("Playtime", R.raw.playtime));
        ringtones.add(new RingtoneItem("Police", R.raw.police));
        ringtones.add(new RingtoneItem("Popstar", R.raw.popstar));
        ringtones.add(new RingtoneItem("Portland", R.raw.portland));
        ringtones.add(new RingtoneItem("Presto", R.raw.presto));
        ringtones.add(new RingtoneItem("AdMobRectanglar", 100));
        ringtones.add(new RingtoneItem("Radar", R.raw.radar));
        ringtones.add(new RingtoneItem("Radiate", R.raw.radiate));
        ringtones.add(new RingtoneItem("Redbone", R.raw.redbone));
        ringtones.add(new RingtoneItem("Ring", R.raw.ring));
        ringtones.add(new RingtoneItem("Ringtone", R.raw.ringtone));
        ringtones.add(new RingtoneItem("Rectanglar", 100));
        ringtones.add(new RingtoneItem("Ripples", R.raw.ripples));
        ringtones.add(new RingtoneItem("Robot", R.raw.robot));
        ringtones.add(new RingtoneItem("Scifi", R.raw.scifi));
        ringtones.add(new RingtoneItem("Sencha", R.raw.sencha));
        ringtones.add(new RingtoneItem("Sflute", R.raw.sflute));
        ringtones.add(new RingtoneItem("AdMobRectanglar", 100));
        ringtones.add(new RingtoneItem("Shape", R.raw.shape));
        ringtones.add(new RingtoneItem("Signal", R.raw.signal));
        ringtones.add(new RingtoneItem("Silentmusic", R.raw.silentmusic));
        ringtones.add(new RingtoneItem("Silk", R.raw.silk));
        ringtones.add(new RingtoneItem("Silkremix", R.raw.silkremix));
        ringtones.add(new RingtoneItem("Rectanglar", 100));
        ringtones.add(new RingtoneItem("Sonar", R.raw.sonar));
        ringtones.add(new RingtoneItem("Stargaze", R.raw.stargaze));
        ringtones.add(new RingtoneItem("Stone", R.raw.stone));
        ringtones.add(new RingtoneItem("Strum", R.raw.strum));
        ringtones.add(new RingtoneItem("Summer", R.raw.summer));
        ringtones.add(new RingtoneItem("AdMobRectanglar", 100));
        ringtones.add(new RingtoneItem("Summit", R.raw.summit));
        ringtones.add(new RingtoneItem("Tictoc", R.raw.tictoc));
        ringtones.add(new RingtoneItem("Timba", R.raw.timba));
        ringtones.add(new RingtoneItem("Timepassing", R.raw.timepassing));
        ringtones.add(new RingtoneItem("Tiptip", R.raw.tiptip));
        ringtones.add(new RingtoneItem("Rectanglar", 100));
        ringtones.add(new RingtoneItem("Tommorrow", R.raw.tommorrow));
        ringtones.add(new RingtoneItem("Trill", R.raw.trill));
        ringtones.add(new RingtoneItem("Tschaikowsky", R.raw.tschaikowsky));
        ringtones.add(new RingtoneItem("Twinkle", R.raw.twinkle));
        ringtones.add(new RingtoneItem("Uplift", R.raw.uplift));
        ringtones.add(new RingtoneItem("AdMobRectanglar", 100));
        ringtones.add(new RingtoneItem("Waves", R.raw.waves));
        ringtones.add(new RingtoneItem("Kishna", R.raw.kishna));
        ringtones.add(new RingtoneItem("Wouldjump", R.raw.wouldjump));
        ringtones.add(new RingtoneItem("Xo", R.raw.xo));
        ringtones.add(new RingtoneItem("Xy", R.raw.xy));
        ringtones.add(new RingtoneItem("Xylophone", R.raw.xylophone));
        ringtones.add(new RingtoneItem("Zigzag", R.raw.zigzag));


        // The adapter reads ringtones directly, so the list is filled before the adapter is
        // attached; rows stack vertically.
        RecyclerView rvProgrammList = (RecyclerView) findViewById(R.id.programinglist);
        rvProgrammList.setLayoutManager(new LinearLayoutManager(this));
        rvProgrammList.setAdapter(new RingtoneAdapter());

    }

    /**
     * Maps each ringtones entry to a row: placeholder entries become ad views, the rest inflate
     * list_item. getItemViewType picks the kind, onCreateViewHolder builds the matching holder,
     * and onBindViewHolder paints the title, the play or pause icon and the options panel from the
     * entry's flags. Because rows read their state from these flags, click handlers change the
     * flags and then call notifyItemChanged so the rows redraw.
     */
    public class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 builds a com.facebook.ads AdView 250 high and type 2 a medium-rectangle
            // AdView from the Google ads library; each loads once here, so a recycled ad holder
            // keeps the ad it already loaded instead of loading again on bind.
            if (viewType == 1) {
                com.facebook.ads.AdView facebookAdView = new com.facebook.ads.AdView(activity, activity.getString(R.string.facebook_medium_ad_id), com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
                facebookAdView.loadAd();
                return new AdHolder(facebookAdView);

            } else if (viewType == 2) {
                AdView adView = new AdView(activity);
                adView.setAdUnitId(getString(R.string.banner_ad_id));
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.loadAd(new AdRequest.Builder().build());
                return new AdHolder(adView);

            } else {
                // attachToRoot is false because the RecyclerView attaches rows itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
                return new ItemHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // Ad holders carry nothing that depends on position, so binding leaves them as they
            // are.
            if (holder.getItemViewType() == 1 || holder.getItemViewType() == 2) {
                //do nothing

            } else if (holder instanceof ItemHolder) {
                ItemHolder itemHolder = (ItemHolder) holder;

                itemHolder.titleText.setText(ringtones.get(position).title);
                // The icon is set on every bind from the entry's playing flag, so a recycled row
                // never keeps the icon of the entry it showed before.
                itemHolder.playIcon.setImageDrawable(ringtones.get(position).playing ? ContextCompat.getDrawable(activity, R.drawable.pause) :
                        ContextCompat.getDrawable(activity, R.drawable.new_play));

                // The options panel follows the entry's expanded flag for the same reason.
                itemHolder.optionsLayout.setVisibility(ringtones.get(position).expanded ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Both title and resId must match for an ad type, so a clip with one of these titles but a
         * real resource is still type 3. For example position 0 ("Abstracts") gives 3 and position
         * 5 ("Rectanglar", 100) gives 1.
         */
        @Override
        public int getItemViewType(int position) {

            if (ringtones.get(position).getTitle().equals("Rectanglar") && ringtones.get(position).getResId() == 100) {
                //This is my fake ringtone item which i have define in the 'ringtones' List seperated adview and i set it 100 ,
                //here i set it in my list and on this base i add my ad view in my recycler view

                return 1;

            } else if (ringtones.get(position).getTitle().equals("AdMobRectanglar") && ringtones.get(position).getResId() == 100) {

                return 2;

            } else {

                return 3;
            }

        }

        @Override
        public int getItemCount() {
            // The count includes the ad slots, as they are entries in the same list.
            return ringtones.size();
        }

        /**
         * Wraps an ad view with no fields; used for both ad types.
         */
        class AdHolder extends RecyclerView.ViewHolder {
            public AdHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Holds one clip row's views and wires its listeners once, at creation; every handler
         * looks up its entry by getAdapterPosition at click time, so it follows whichever entry
         * the holder is currently bound to.
         */
        class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView playIcon, callButton, alarmButton, contactButton,
                    notificationButton, shareButton;

            TextView titleText;
            LinearLayout optionsLayout;

            ItemHolder(View itemView) {
                super(itemView);

                playIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
                titleText = (TextView) itemView.findViewById(R.id.textTitle);
                optionsLayout = (LinearLayout) itemView.findViewById(R.id.llOptions);

                callButton = (ImageView) itemView.findViewById(R.id.iv_call);
                alarmButton = (ImageView) itemView.findViewById(R.id.iv_alram);
                contactButton = (ImageView) itemView.findViewById(R.id.iv_contact);
                notificationButton = (ImageView) itemView.findViewById(R.id.iv_notification);
                shareButton = (ImageView) itemView.findViewById(R.id.iv_share);

                // Toggles this entry's playing flag and its preview, then clears the flag of the
                // row toggled before. Example: tapping row 0 starts it and sets playingIndex to 0;
                // tapping row 1 marks row 1 playing, playPreview releases row 0's player, and row
                // 0's flag is cleared and redrawn before playingIndex becomes 1.
                itemView.findViewById(R.id.imgIcon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any exception, such as from a position of -1 during a layout change, is
                        // swallowed, and the tap then has no further effect.
                        try {

                            // Pausing keeps the player, but the next tap on play goes through
                            // playPreview, which starts the clip from the beginning with a new
                            // player.
                            if (ringtones.get(getAdapterPosition()).playing) {
                                ringtones.get(getAdapterPosition()).playing = false;
                                playIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play));

                                if (mediaPlayer != null) {
                                    mediaPlayer.pause();
                                }
                            } else {
                                ringtones.get(getAdapterPosition()).playing = true;
                                playIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause));

                                playPreview(getAdapterPosition());
                            }

                            // Reset the previously playing item
                            if (playingIndex == -1) {
                                playingIndex = getAdapterPosition();

                            } else {
                                // Same row as last time, so there is no other row to clear.
                                if (playingIndex == getAdapterPosition()) {
                                    return;
                                }

                                ringtones.get(playingIndex).playing = false;
                                RingtoneAdapter.this.notifyItemChanged(playingIndex);

                                playingIndex = getAdapterPosition();
                            }
                        } catch (Exception e) {
                        }
                    }
                });

                // A row tap toggles its own options panel and collapses the panel of the row
                // chosen before, following the same pattern as the play icon but with
                // selectedIndex. Example: tap row 2 to open it, then row 3: row 3 opens, row 2's
                // expanded flag is cleared and redrawn, and selectedIndex becomes 3.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ringtones.get(ItemHolder.this.getAdapterPosition()).expanded = !ringtones.get(ItemHolder.this.getAdapterPosition()).expanded;
                        RingtoneAdapter.this.notifyItemChanged(getAdapterPosition());

                        if (selectedIndex == -1) {
                            selectedIndex = getAdapterPosition();
                        } else {
                            if (selectedIndex == getAdapterPosition()) {
                                return;
                            }
                            ringtones.get(selectedIndex).expanded = false;
                            RingtoneAdapter.this.notifyItemChanged(selectedIndex);

                            selectedIndex = getAdapterPosition();
                        }
                    }
                });

                // All five option buttons share this holder's onClick, which dispatches on the
                // view id.
                callButton.setOnClickListener(this);
                alarmButton.setOnClickListener(this);
                contactButton.setOnClickListener(this);
                notificationButton.setOnClickListener(this);
                shareButton.setOnClickListener(this);
            }

            /**
             * Ringtone, alarm and notification go through setAsRingtone with the matching
             * RingtoneManager type; the contact and share buttons copy the clip with
             * downloadRingtone first.
             */
            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.iv_call:
                        setAsRingtone(ringtones.get(getAdapterPosition()).resId, RingtoneManager.TYPE_RINGTONE, ringtones.get(getAdapterPosition()).title);
                        break;

                    case R.id.iv_alram:
                        setAsRingtone(ringtones.get(getAdapterPosition()).resId, RingtoneManager.TYPE_ALARM, ringtones.get(getAdapterPosition()).title);
                        break;

                    case R.id.iv_contact:
                        // Without WRITE_CONTACTS the tap only requests it and stops; this class
                        // does not override onRequestPermissionsResult, so the user taps again
                        // after granting.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_CONTACTS}, 0);
                            break;
                        }

                        // Stored in the field so onActivityResult can read it after the picker
                        // returns.
                        ringtoneFile = downloadRingtone(ringtones.get(getAdapterPosition()).resId, ringtones.get(getAdapterPosition()).title);

                        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

                        // The picker starts only when the copy exists and some app can handle the
                        // pick intent.
                        if (ringtoneFile != null && pickContactIntent.resolveActivity(getPackageManager()) != null) {
                            activity.startActivityForResult(pickContactIntent, pickRequestCode);
                        }
                        break;

                    case R.id.iv_notification:
                        setAsRingtone(ringtones.get(getAdapterPosition()).resId, RingtoneManager.TYPE_NOTIFICATION, ringtones.get(getAdapterPosition()).title);
                        break;

                    case R.id.iv_share:

                        // This local File shadows the field, so sharing never changes the file the
                        // contact path will write.
                        File ringtoneFile = downloadRingtone(ringtones.get(getAdapterPosition()).resId, ringtones.get(getAdapterPosition()).title);
                        if (ringtoneFile == null) {
                            break;
                        }

                        Uri ringtoneProviderUri;

                        Intent share = new Intent(Intent.ACTION_SEND);

                        // From M on, a FileProvider content URI with a read grant is shared, and
                        // below M a plain file URI. The authority, package name plus ".provider",
                        // has to match a FileProvider declared for the app, or getUriForFile
                        // throws.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String authority = getApplicationContext().getPackageName() + ".provider";
                            ringtoneProviderUri = FileProvider.getUriForFile(activity, authority, ringtoneFile);

                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {

                            ringtoneProviderUri = Uri.fromFile(ringtoneFile);
                        }

                        share.setType("audio/*");
                        share.putExtra(Intent.EXTRA_STREAM, ringtoneProviderUri);

                        // The chooser opens only if some app can receive an audio send.
                        if (share.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(Intent.createChooser(share, "Share Ringtone via"));
                        }

                        break;
                }
            }
        }

        /**
         * Releases any current player, then creates and starts one for the entry's raw resource;
         * on completion the entry's playing flag is cleared and its row redrawn. Exceptions are
         * swallowed, so a failed preview ends silently.
         */
        private void playPreview(final int position) {
            try {
                releasePlayer();

                mediaPlayer = new MediaPlayer();

                mediaPlayer = MediaPlayer.create(activity, ringtones.get(position).resId);
                mediaPlayer.start();

                // The listener captures the position the preview started from, not the holder's
                // current position.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        ringtones.get(position).playing = false;
                        RingtoneAdapter.this.notifyItemChanged(position);
                    }
                });
            } catch (Exception e) {
            }
        }

        /**
         * On M and above without permission to write system settings, it opens that settings
         * screen for this package and returns, so the user taps again once it is granted.
         * Otherwise it copies the clip, registers the file in the media store as a ringtone, makes
         * that URI the default for the given type, and shows a toast that names the type.
         */
        private void setAsRingtone(int resId, int ringtoneType, String title) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
                return;
            }

            File ringtoneFile = downloadRingtone(resId, title);
            if (ringtoneFile == null) {
                return;
            }

            // The row marks the file as a ringtone only; DURATION and ARTIST are fixed values
            // rather than read from the audio.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, ringtoneFile.getName());
            values.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.ARTIST, "artist");
            values.put(MediaStore.Audio.Media.DURATION, 500);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

            // getContentUriForPath picks the media store table for the volume the file is on.
            Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
            Uri newUri = activity.getApplicationContext().getContentResolver().insert(audioUri, values);
            if (newUri == null) {
                // the media store keeps one row per file: a tone set before is found by its path
                Cursor cursor = activity.getContentResolver().query(audioUri, new String[]{MediaStore.MediaColumns._ID},
                        MediaStore.MediaColumns.DATA + "=?", new String[]{ringtoneFile.getAbsolutePath()}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // The content URI is rebuilt from the row id found by path; for example id
                        // 42 gives audioUri with /42 appended.
                        newUri = ContentUris.withAppendedId(audioUri, cursor.getLong(0));
                    }
                    cursor.close();
                }
                // When no row is found either, the default for the type is left unchanged.
                if (newUri == null) {
                    return;
                }
            }

            // This writes a system setting, which is why the permission check at the top comes
            // first.
            RingtoneManager.setActualDefaultRingtoneUri(activity.getApplicationContext(), ringtoneType, newUri);

            // Types other than these three get no toast.
            if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(activity.getApplicationContext(), title + " has been set as Ringtone.", Toast.LENGTH_LONG).show();

            } else if (ringtoneType == RingtoneManager.TYPE_ALARM) {
                Toast.makeText(activity.getApplicationContext(), title + " has been set as Alarm.", Toast.LENGTH_LONG).show();

            } else if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
                Toast.makeText(activity.getApplicationContext(), title + " has been set as Notification.", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Copies a raw resource to a file named title plus ".mp3" in a folder named after app_name
         * under external storage, and returns that file, or null. Without storage permission it
         * only requests it and returns null, so every caller stops and the user has to try again.
         * A file that already exists under that title is reused without copying, so entries
         * sharing a title share one file.
         */
        private File downloadRingtone(int rawResourceId, String title) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                return null;
            }
            File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                    activity.getString(R.string.app_name) + "/");

            if (!root.exists()) {
                // If the folder cannot be made, the FileOutputStream below throws
                // FileNotFoundException, which is caught, and the method returns null because the
                // file does not exist.
                root.mkdirs();
            }

            File file = new File(root, title + ".mp3");

            if (!file.exists()) {
                try {
                    FileOutputStream out = new FileOutputStream(file);

                    InputStream ins = activity.getResources().openRawResource(rawResourceId);
                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    byte[] buff = new byte[1024];

                    try {
                        int read;
                        while ((read = ins.read(buff)) > 0) {
                            out.write(buff, 0, read);
                        }
                    } finally {
                        // Both streams are closed even when a read or write fails.
                        ins.close();
                        out.close();
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partly written file is deleted, so the check below returns null and a
                    // later call copies again instead of reusing the broken file.
                    file.delete();
                }
            }

            // Success is judged only by the file existing on disk.
            return file.exists() ? file : null;
        }
    }

    /**
     * The banner is destroyed and the player released before the activity itself is torn down.
     */
    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        releasePlayer();
        super.onDestroy();
    }

    /**
     * The banner's refresh is paused and resumed along with the activity.
     */
    @Override
    protected void onPause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (bannerAd != null) {
            bannerAd.resume();
        }
        super.onResume();
    }

    /**
     * Stops any preview when the activity leaves the screen and clears the last toggled row's
     * playing flag, redrawing it so the row shows the play icon on return.
     */
    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
        if (playingIndex != -1) {
            ringtones.get(playingIndex).playing = false;
            ((RecyclerView) findViewById(R.id.programinglist)).getAdapter().notifyItemChanged(playingIndex);
        }
    }
}
