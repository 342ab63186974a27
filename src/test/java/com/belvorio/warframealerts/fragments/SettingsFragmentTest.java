/*
 * Walks through the settings screen opened from the alert list, checking its summaries and the
 * effect of changing entries. Two alerts on different platforms are staged, and with only PC
 * chosen the list shows one. The test then uses the planet dialog, the platform sub screen, a
 * ringtone picker result, the ad switch and the send mail entry. It ends by checking that the
 * ignored planet reaches the backend under dev-2. summary reads a preference summary as a string,
 * and hasAlert asks the alert provider for one guid.
 */
package com.belvorio.warframealerts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.belvorio.warframealerts.AlertListActivity;
import com.belvorio.warframealerts.AppTestCase;
import com.belvorio.warframealerts.R;
import com.belvorio.warframealerts.SendMailActivity;
import com.belvorio.warframealerts.preferences.PreferencesHelper;
import com.belvorio.warframealerts.sync.provider.contract.AlertContract;
import com.belvorio.warframealerts.types.singleton.DeviceID;
import com.belvorio.warframealerts.types.singleton.RegistrationID;
import com.belvorio.warframealerts.util.PrefReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SettingsFragmentTest extends AppTestCase {

    private static String summary(SettingsFragment settings, String key) {
        // String.valueOf turns a null summary into the text "null" instead of throwing.
        return String.valueOf(settings.findPreference(key).getSummary());
    }

    @Test
    public void settingsShowSummariesAndApplyChanges() throws Exception {
        // One PC alert and one PS4 alert; with PC as the only chosen platform, a1 alone is listed,
        // hence one child below.
        writeData("alerts.json", "[" + alert("a1", "PC", "MT_SURVIVAL", -60, 3600) + "," + alert("p1", "PS4", "MT_SPY", -60, 3600) + "]");
        PrefReader.markChangelogShown(RuntimeEnvironment.getApplication());
        DeviceID.getInstance().setId("dev-2").save(RuntimeEnvironment.getApplication());
        try (ActivityController<AlertListActivity> c = Robolectric.buildActivity(AlertListActivity.class).setup()) {
            final AlertListActivity activity = c.get();
            final RecyclerView list = activity.findViewById(R.id.alerts_recyclerview);
            waitFor(() -> list.getChildCount() == 1);
            shadowOf(activity).clickMenuItem(R.id.action_settings);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);

            // The summaries show stored or default values: no ringtone reads Silent, an unset
            // credit minimum reads Not Set, and the platform entry lists the chosen platforms.
            assertEquals("English", summary(settings, "pref_general_language"));
            assertEquals("1.0 (1)", summary(settings, "pref_about_waversion"));
            assertEquals("Maximum Expired Alerts to Keep: 50", summary(settings, "pref_localfilter_pruneexpired"));
            assertEquals("Not Set", summary(settings, "pref_srvfilter_mincredits"));
            assertEquals("Silent", summary(settings, "pref_notification_sound"));
            assertEquals("PC", summary(settings, "pref_srvfilter_platform_117"));

            // the ignored planets are chosen in a dialog; OK stores them, Cancel keeps the stored set
            settings.findPreference("pref_srvfilter_ignoreplanets").performClick();
            // The dialog is the latest one shown; position 1 is the entry stored as
            // pref_planet_venus, as the assertion below shows.
            AlertDialog planets = (AlertDialog) ShadowDialog.getLatestDialog();
            planets.getListView().performItemClick(null, 1, 1);
            planets.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Reopening the dialog must show the stored choice checked.
            settings.findPreference("pref_srvfilter_ignoreplanets").performClick();
            planets = (AlertDialog) ShadowDialog.getLatestDialog();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(planets.getListView().isItemChecked(1));
            // Ticking position 4 and then cancelling must leave the stored set at the single Venus
            // entry.
            planets.getListView().performItemClick(null, 4, 4);
            planets.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("[pref_planet_venus]", PreferencesHelper.getInstance(activity).getStringSet("pref_srvfilter_ignoreplanets", null).toString());

            // the platforms open as a nested screen shown alone; adding one clears the alerts and downloads both
            settings.findPreference("pref_srvfilter_platform_117").performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The nested platform screen replaces the main one, so content_frame holds a single
            // child.
            assertEquals(1, ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildCount());
            // The nested screen is a SettingsFragment added with its preference key as tag.
            SettingsFragment platforms = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("pref_srvfilter_platform_117");
            ((CheckBoxPreference) platforms.findPreference("pref_srvfilter_platform_ps4")).performClick();
            // Ticking PS4 adds a second platform; the test waits until both alerts are in the
            // provider, p1 being the one downloaded for the new platform.
            waitFor(() -> hasAlert(activity, "p1") && hasAlert(activity, "a1"));
            activity.onBackPressed();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Back returns to the main screen, whose platform summary now lists both platforms in
            // this order.
            assertEquals("PC, Playstation 4", summary(settings, "pref_srvfilter_platform_117"));

            // the ringtone picker's answer is stored and shown
            Preference sound = settings.findPreference("pref_notification_sound");
            sound.performClick();
            // The click starts the ringtone picker for a result; the test answers it by calling
            // onActivityResult itself with request code 100 and the default notification URI.
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
            settings.onActivityResult(100, Activity.RESULT_OK,
                    new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Settings.System.DEFAULT_NOTIFICATION_URI));
            // The picked URI is stored as a string, and the summary shows the System Default label
            // for it.
            assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI.toString(), PrefReader.getNotificationSound(activity));
            assertEquals("System Default", summary(settings, "pref_notification_sound"));

            // turning ads off hides the ad view
            assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
            ((CheckBoxPreference) settings.findPreference("pref_adv_disableads")).performClick();
            // The ad switch changes the activity's ad view at once, with no restart.
            assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

            // the send mail entry opens the mail chooser with both ids
            settings.findPreference("pref_about_sendmail").performClick();
            // The entry starts SendMailActivity; building that activity with the same intent is
            // what starts the chooser, which is then read from the application.
            Intent sendMail = shadowOf(activity).getNextStartedActivity();
            Robolectric.buildActivity(SendMailActivity.class, sendMail).setup();
            Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The mail text carries the device id and the registration id on two lines.
            assertEquals("DeviceID: dev-2\nRegistrationID: " + RegistrationID.getInstance().getId(),
                    ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

            // the chosen planets reach the backend with the filter upload that the clicks scheduled
            waitFor(() -> backend.getSettings("dev-2") != null);
            // The ignored planets are uploaded as a JSON array of the stored preference values.
            assertEquals("[\"pref_planet_venus\"]", backend.getSettings("dev-2").getJSONObject("filters").getJSONArray("ignore_planets").toString());
        }
    }

    /**
     * Queries the alert item URI for the guid and reports whether a row came back;
     * try-with-resources closes the cursor.
     */
    private static boolean hasAlert(Activity activity, String guid) {
        try (Cursor cursor = activity.getContentResolver().query(
                AlertContract.Alerts.CONTENT_URI.buildUpon().appendPath(guid).build(), null, null, null, null)) {
            return cursor.getCount() > 0;
        }
    }
}
