/*
 * Robolectric tests for the file actions in a row's option strip: setting the first sound as
 * ringtone, alarm or notification, as a picked contact's ringtone, and sharing it. Each test
 * starts from start(), which registers a media provider, grants storage and contacts permissions
 * and idles the main looper so posted ad callbacks have run. The test then opens row 0's options
 * and taps one option through tapOption. Finally it checks the copied file, the provider's rows,
 * the system settings, the resolver updates, the started intents and the latest toast. The
 * permission test revokes what start() granted, to reach the request paths.
 */
package com.free.iring.newtones.best.tuneapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import host.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

    private MediaStoreProvider media;
    private MainActivity activity;
    private File file;

    @Before
    public void start() {
        // Inserts into the media audio uri land in media.rows. A second insert for the same DATA
        // path is refused, so the three taps in the settings loop still leave one row, with id 1.
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Makes bindService for the ad identifier action return false, so the activity's ad setup
        // does not wait on a service that cannot start here.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Granted up front so the copy and contact paths run. asksForWhatItMayNotYetDo denies both
        // again to reach the request branch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work already posted to the main thread, such as the onAdLoaded callbacks that
        // loadAd posts.
        shadowOf(Looper.getMainLooper()).idle();
        // The copy is expected at <external storage>/<app name>/Abstracts.mp3, named after the
        // first list entry.
        file = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name) + "/Abstracts.mp3");
    }

    private View firstRow() {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out. Position 0
        // is on screen once setup and idle have run.
        return ((RecyclerView) activity.findViewById(R.id.programinglist)).findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * The first click expands the row's options, which RowJobsTest shows as llOptions turning
     * VISIBLE. The row is looked up again after idling, so the option is found in the row as it
     * stands after that layout pass.
     */
    private void tapOption(int optionId) {
        firstRow().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        firstRow().findViewById(optionId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes the package manager report a handler for intents matching this one. The picker and
     * share tests call it before tapping, so a query for a handler finds this picker.
     */
    private void answer(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "host.picker";
        info.activityInfo.name = "host.picker.PickerActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void setsAsRingtoneAlarmAndNotification() throws Exception {
        // The three arrays are parallel. Index i pairs an option view, the settings key it must
        // write and the toast's last word. For example, i = 1 taps iv_alram, expects ALARM_ALERT
        // and "Abstracts has been set as Alarm.".
        int[] options = {R.id.iv_call, R.id.iv_alram, R.id.iv_notification};
        String[] settings = {Settings.System.RINGTONE, Settings.System.ALARM_ALERT, Settings.System.NOTIFICATION_SOUND};
        String[] kinds = {"Ringtone.", "Alarm.", "Notification."};
        for (int i = 0; i < options.length; i++) {
            tapOption(options[i]);

            // Reading exactly file.length() bytes and then expecting -1 proves the copy is neither
            // cut short nor longer than the raw sound.
            InputStream raw = activity.getResources().openRawResource(R.raw.abstracts);
            byte[] sound = new byte[(int) file.length()];
            assertEquals(sound.length, raw.read(sound));
            assertEquals(-1, raw.read());
            assertArrayEquals(sound, Files.readAllBytes(file.toPath()));

            // Still one row after the second and third taps, because the provider refuses a repeat
            // insert for the same path.
            assertEquals(1, media.rows.size());
            ContentValues row = media.rows.get(0);
            assertEquals(file.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
            assertEquals("Abstracts.mp3", row.getAsString(MediaStore.MediaColumns.TITLE));
            assertEquals(file.length(), (long) row.getAsLong(MediaStore.MediaColumns.SIZE));
            assertEquals("audio/*", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
            assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
            // The expected value is the audio uri for the path with id 1. insert returns
            // rows.size(), which is 1, and a DATA=? query answers i + 1 for the first row.
            assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), 1),
                    Uri.parse(Settings.System.getString(activity.getContentResolver(), settings[i])));
            assertEquals("Abstracts has been set as " + kinds[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void asksForWhatItMayNotYetDo() {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // Puts the write-settings app op for this uid and package into MODE_ERRORED. The iv_call
        // tap must then open ACTION_MANAGE_WRITE_SETTINGS and leave RINGTONE unset.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        tapOption(R.id.iv_call);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));

        // With both permissions revoked, share must not create the file and must request storage,
        // and the contact option must request contacts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS);
        tapOption(R.id.iv_share);
        assertFalse(file.exists());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        tapOption(R.id.iv_contact);
        assertEquals(Manifest.permission.WRITE_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Counts every toast since the test began, so zero means none of the three blocked taps
        // showed one.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void setsAPickedContactsRingtone() {
        // The pick intent gets a handler so the activity starts it for a result. The file is
        // expected to be copied before the contact is chosen.
        answer(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI));
        tapOption(R.id.iv_contact);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertTrue(file.exists());

        // Contact 7's cursor supplies _ID, DISPLAY_NAME and LOOKUP_KEY. The result handling
        // therefore has what it needs for getLookupUri(7, "ann-key") and the name "Ann".
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY));
        cursor.setResults(new Object[][]{{7L, "Ann", "ann-key"}});
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        resolver.setCursor(contact, cursor);
        // Delivers RESULT_OK with the contact uri to the activity for the same intent that was
        // started for a result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));

        // The first recorded update must target the lookup uri, not the plain contact uri. It must
        // store the file path itself in CUSTOM_RINGTONE.
        ShadowContentResolver.UpdateStatement update = resolver.getUpdateStatements().get(0);
        assertEquals(ContactsContract.Contacts.getLookupUri(7, "ann-key"), update.getUri());
        assertEquals(file.getAbsolutePath(), update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        // Pins the exact toast text, including "name ." as the activity builds it.
        assertEquals("Ann has been set as name .", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledPickerChangesNothing() {
        answer(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI));
        tapOption(R.id.iv_contact);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Two results that must both be ignored: a cancel that still carries data, and an OK with
        // no data intent. Neither may update the resolver or show a toast.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, new Intent().setData(ContactsContract.Contacts.CONTENT_URI));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);

        assertTrue(shadowOf(activity.getContentResolver()).getUpdateStatements().isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void sharesTheCopiedFile() {
        answer(new Intent(Intent.ACTION_SEND).setType("audio/*"));
        tapOption(R.id.iv_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Ringtone via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        // The stream must be the FileProvider uri under authority packageName + ".provider" for
        // the copied file. It must carry the read-grant flag so the receiving app may open it.
        assertEquals(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
