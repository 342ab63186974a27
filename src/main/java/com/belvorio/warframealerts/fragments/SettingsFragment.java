/*
 * Shows the app's preference screens and keeps their summary lines in step with the stored values.
 * updateSummaryText reads the stored settings and writes each summary through small helpers that
 * skip missing preferences. It runs on creation, on resume, on every preference click and after
 * relevant changes. Clicking the notification sound opens the system ringtone picker with request
 * code 100, and onActivityResult stores the picked URI, or an empty string for silent. Between
 * onStart and onStop the fragment listens for shared preference changes and maps each known key to
 * clearing alerts, refreshing the ad display and refreshing summaries.
 */
package com.belvorio.warframealerts.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import timber.log.Timber;
import com.belvorio.warframealerts.R;
import com.belvorio.warframealerts.analytics.AnalyticsTracker;
import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.events.EventManager;
import com.belvorio.warframealerts.events.EventType;
import com.belvorio.warframealerts.preferences.PreferencesHelper;
import com.belvorio.warframealerts.types.Language;
import com.belvorio.warframealerts.types.singleton.AppInfo;
import com.belvorio.warframealerts.util.AppUtils;
import com.belvorio.warframealerts.util.PrefReader;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.TimeUnit;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener,
                   PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    private FirebaseAnalytics analytics;

    /**
     * Sets the summary of a preference screen.
     */
    private void setScreenSummary(String preferenceKey, String summary)
    {
        // Update preference status
        try
        {
            // If the key belongs to another preference type, the cast throws ClassCastException,
            // which is caught and logged. A missing preference or a null summary leaves the
            // current summary as it is.
            PreferenceScreen preference = (PreferenceScreen) findPreference(preferenceKey);
            if (null != preference && null != summary)
            {
                preference.setSummary(summary);
            }
        }
        catch (Exception e)
        {
            Timber.d(e, "Exception while setting %s", String.valueOf(preferenceKey));
        }
    }

    /**
     * Sets the summary of an edit text preference.
     */
    private void setEditTextSummary(String preferenceKey, String summary)
    {
        // Update preference status
        try
        {
            // Same pattern as setScreenSummary, for edit text preferences; cast failures are
            // logged, not thrown.
            EditTextPreference preference = (EditTextPreference) findPreference(preferenceKey);
            if (null != preference && null != summary)
            {
                preference.setSummary(summary);
            }
        }
        catch (Exception e)
        {
            Timber.d(e, "Exception while setting %s", String.valueOf(preferenceKey));
        }
    }

    /**
     * Sets the summary of a list preference.
     */
    private void setListSummary(String preferenceKey, String summary)
    {
        // Update preference status
        try
        {
            // Same pattern again for list preferences, except that a failure prints its stack
            // trace instead of logging through Timber.
            ListPreference preference = (ListPreference) findPreference(preferenceKey);
            if (null != preference && null != summary)
            {
                preference.setSummary(summary);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the summary texts of the preferences.
     */
    @SuppressLint("StringFormatInvalid")
    public void updateSummaryText(Context context)
    {
        // The second argument of each getString call below is a format argument for the resource,
        // not a fallback text. String.format drops it when the resource has no placeholder, and
        // the StringFormatInvalid lint check is suppressed on this method.
        Timber.d("updateSummaryText()");

        // Language
        setListSummary("pref_general_language", Language.fromPreferences(context).getDisplayName());

        // Version
        setEditTextSummary("pref_about_waversion", AppInfo.getInstance().getVersionName() + " (" + AppInfo.getInstance().getVersionCode() + ")");

        // Max Expired Alerts
        setEditTextSummary("pref_localfilter_pruneexpired",
                this.getResources().getString(R.string.max_expired_alerts_keep, "Maximum Expired Alerts to Keep: ") + PrefReader.getExpiredAlertsToKeep(context));

        // Minimum Credits
        String minCredit = this.getResources().getString(R.string.not_set, "Not Set");
        // A minimum of 0 or less shows the not_set text. A stored 500 gives the
        // min_credits_to_notify text followed by "500cr".
        if (PrefReader.getMinCredits(context) > 0)
        {
            minCredit = this.getResources().getString(R.string.min_credits_to_notify, "Min credits to notify: ") + PrefReader.getMinCredits(context) + "cr";
        }
        setEditTextSummary("pref_srvfilter_mincredits", minCredit);

        // Notification Sound
        // Get the ringtone from the preferences
        String ringtone = this.getPreferenceScreen().getSharedPreferences().getString("pref_notification_sound", "");

        // Update the summary of the preferences item
        String ringtoneName = "";
        // An absent key reads as "", which shows as silent, matching the empty string
        // onActivityResult stores when no ringtone is picked. The default notification URI shows
        // as system default, and any other value is looked up for its title.
        if (null != ringtone)
        {
            if (ringtone.equalsIgnoreCase(""))
            {
                ringtoneName = this.getResources().getString(R.string.silent, "Silent");
            }
            else if (ringtone.equalsIgnoreCase(Settings.System.DEFAULT_NOTIFICATION_URI.toString()))
            {
                ringtoneName = this.getResources().getString(R.string.system_default, "System Default");
            }
            else
            {
                try
                {
                    // If the lookup gives no ringtone, getTitle throws NullPointerException. That
                    // is caught, reported as an analytics event, and the summary shows the
                    // not-found text.
                    Ringtone r = RingtoneManager.getRingtone(context, Uri.parse(ringtone));
                    ringtoneName = r.getTitle(context);
                }
                catch(NullPointerException ex)
                {
                    ex.printStackTrace();

                    AnalyticsTracker.getInstance(context).sendEvent("settings_ringtone_not_found");

                    ringtoneName = this.getResources().getString(R.string.ringtone_not_found, "Ringtone not found");
                }
            }
        }

        // Set through the base Preference type, so no cast is needed whatever kind of preference
        // holds this key.
        Preference p = findPreference("pref_notification_sound");
        if (null != p)
        {
            p.setSummary(ringtoneName);
        }

        // Enabled platforms
        setScreenSummary("pref_srvfilter_platform_117", PrefReader.getEnabledPlatformNames(context) );

        // Vibration Style
        Integer vibrationStyle = Integer.parseInt(this.getPreferenceScreen().getSharedPreferences().getString("pref_notification_vibrate_style", "-1"));
        // The style is stored as a string index into the names array, with "-1" meaning unset. For
        // example, "1" shows the second name, while an index past the end of the array leaves the
        // summary unchanged.
        if (vibrationStyle != -1)
        {
            String[] vibrateStyleList = this.getResources().getStringArray(R.array.pref_notification_vibrate_style_list_name);
            if (vibrationStyle >= 0 && vibrationStyle < vibrateStyleList.length)
            {
                setListSummary("pref_notification_vibrate_style", vibrateStyleList[vibrationStyle]);
            }
        }

        // Notification Style
        Integer notificationStyle = Integer.parseInt(this.getPreferenceScreen().getSharedPreferences().getString("pref_notification_style", "-1"));
        // Same index lookup as the vibration style, using the notification style names.
        if (notificationStyle != -1)
        {
            String[] notificationStyleList = this.getResources().getStringArray(R.array.pref_notification_style_list_name);
            if (notificationStyle >= 0 && notificationStyle < notificationStyleList.length)
            {
                setListSummary("pref_notification_style", notificationStyleList[notificationStyle]);
            }
        }
    }

    //region: Overrides
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Timber.d("onActivityResult()");
        // Only results of the ringtone picker started with request code 100 are handled, and only
        // when data came back; anything else goes to super.
        if (requestCode == 100 && data != null)
        {
            // Get the newly selected ringtone from the picker
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            // If we have a value
            if (uri != null)
            {
                String ringtoneUri = this.getPreferenceScreen().getSharedPreferences().getString("pref_notification_sound", null);

                // This URI string is what updateSummaryText later compares with the default
                // notification URI or resolves to a ringtone title.
                PreferencesHelper.getInstance(this.getActivity()).putString("pref_notification_sound", uri.toString());
            }
            else
            {
                // A ringtone was not selected, take that as meaning silent
                PreferencesHelper.getInstance(this.getActivity()).putString("pref_notification_sound", "");
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Timber.d("onCreate()");
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(getActivity());
    }

    /**
     * Called when the preferences are initially created
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Timber.d("+++onCreatePreferences()");
        // A non-null rootKey shows the nested screen with that key instead of the root. Summaries
        // are filled right after the preferences exist.
        this.setPreferencesFromResource(R.xml.preferences, rootKey);
        this.updateSummaryText(this.getContext());
    }

    @Override
    public void onPause()
    {
        Timber.d("onPause()");
        super.onPause();
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragmentCompat, PreferenceScreen preferenceScreen) {
        Timber.d("onPreferenceStartScreen()");
        // Nested screens open by swapping the screen inside the calling fragment rather than
        // opening a new fragment; returning true tells the library the request is handled.
        preferenceFragmentCompat.setPreferenceScreen(preferenceScreen);
        return true;
    }

    /**
     * Called when a preference is clicked; opens the ringtone picker for the notification sound.
     */
    @Override
    public boolean onPreferenceTreeClick(Preference preference)
    {
        Timber.d("onPreferenceTreeClick()");

        String key = preference.getKey();
        if (key == null) { key = ""; }

        boolean result = false;

        // Every click, whatever its key, schedules FILTER_UPDATE_INIT ten seconds later and
        // refreshes the summaries before the click itself is handled.
        EventManager.getInstance().triggerDelayed(this.getContext(), EventType.FILTER_UPDATE_INIT, 10L, TimeUnit.SECONDS);

        // Update the summary text to reflect the current preferences
        updateSummaryText(this.getContext());

        // The notification sound opens the system ringtone picker instead of an in-screen editor.
        // Its result comes back to onActivityResult under request code 100.
        if (key.equals("pref_notification_sound"))
        {
            // Create the ringtone picker
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

            // set various options
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);

            // Use the ringtone selected in the preference as the initial selection
            String ringtonePreferenceValue = this.getPreferenceScreen().getSharedPreferences().getString("pref_notification_sound", null);

            Timber.d("ringtone:" + ringtonePreferenceValue);

            // The picker's initial selection follows the stored value: an empty string selects
            // silent, any other string is parsed as a URI, and an absent key selects the system
            // default.
            if (ringtonePreferenceValue != null)
            {
                if (ringtonePreferenceValue.length() == 0)
                {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                }
                else
                {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringtonePreferenceValue));
                }
            }
            else
            {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
            }

            // Start the ringtone selection activity
            startActivityForResult(intent, 100);
            result = true;
        }
        else
        {
            // Other keys get the library's default handling.
            result = super.onPreferenceTreeClick(preference);
        }

        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Timber.d("onResume()");
        updateSummaryText(this.getContext());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key)
    {
        Timber.d("onSharedPreferenceChanged(SharedPreferences, %s)", key);

        Preference pref = findPreference(key);

        int eventCode = -1;
        // Keys are mapped to codes for the switch below. An unknown key keeps -1, no case matches,
        // and nothing is refreshed.
        switch (key)
        {
            case "pref_srvfilter_platform_pc":      eventCode = 1;  break;
            case "pref_srvfilter_platform_ps4":     eventCode = 2;  break;
            case "pref_srvfilter_platform_xb1":     eventCode = 3;  break;
            case "pref_adv_disableads":             eventCode = 4;  break;
            case "pref_srvfilter_mincredits":       eventCode = 5;  break;
            case "pref_notification_vibrate_style": eventCode = 6;  break;
            case "pref_notification_sound":         eventCode = 7;  break;
            case "pref_notification_style":         eventCode = 8;  break;
            case "pref_general_language":           eventCode = 9;  break;
            case "pref_srvfilter_platform_117":     eventCode = 0;  break;
        }

        // Perform required refresh; the cases fall through
        switch(eventCode)
        {
            // Platform keys (codes 0 to 3) run every step: alerts are cleared with Value true, the
            // ad display is updated, then the summaries refresh. Code 4 updates ads and summaries,
            // and codes 5 to 9 refresh summaries only.
            case 0:
            case 1:
            case 2:
            case 3:
                EventBundle eventBundle = new EventBundle();
                eventBundle.putBoolean("Value", true);
                EventManager.getInstance().dispatch(this.getActivity(), EventType.ALERT_CLEANALL_INIT, eventBundle);
            case 4:
                AppUtils.updateAdDisplay(this.getActivity(), (AdView) this.getActivity().findViewById(R.id.adView));
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                updateSummaryText(this.getContext());
                break;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Timber.d("onStart()");
        // Registered here and removed in onStop, so changes are handled only while the fragment is
        // started. Values changed in the meantime still show, because onResume refreshes the
        // summaries.
        this.getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop()
    {
        Timber.d("onStop()");
        this.getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }
    //endregion
}
