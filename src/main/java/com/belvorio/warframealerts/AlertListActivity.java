package com.belvorio.warframealerts;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;

import com.belvorio.warframealerts.events.EventManager;
import com.belvorio.warframealerts.events.EventType;
import com.belvorio.warframealerts.fragments.AlertRecyclerListFragment;
import com.belvorio.warframealerts.fragments.ChangelogFragment;
import com.belvorio.warframealerts.fragments.SettingsFragment;
import com.belvorio.warframealerts.util.AppUtils;
import com.belvorio.warframealerts.util.PrefReader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import timber.log.Timber;

/**
 * Shows the alert list and hosts the settings, changelog and preference sub-screens as
 * back-stacked fragments in the same content frame.
 */
public class AlertListActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    /**
     * Main-looper handler created at construction time; it is never posted to in this class.
     */
    private Handler handler;

    private FirebaseAnalytics analytics;


    public AlertListActivity() {
        super();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onBackPressed() {
        Timber.d("+++onBackPressed()");
        // Invalidating first lets the menu be rebuilt for whichever fragment is visible after the
        // pop.
        invalidateOptionsMenu();
        Timber.d("testing backstack");

        FragmentManager fm = getSupportFragmentManager();
        Timber.d("Back Stack Entry Count: " + String.valueOf(fm.getBackStackEntryCount()));

        // Back removes a pushed fragment such as settings or the changelog first, and only
        // finishes the activity when the stack is empty.
        if(fm.getBackStackEntryCount() > 0) {
            Timber.d("popping backstack");
            setTitle(R.string.app_name);
            // Popping can fail with an IllegalStateException; report it instead of crashing
            try {
                // The pop is wrapped so that an IllegalStateException is reported to crash
                // reporting and the Back press is simply dropped.
                fm.popBackStack();
            } catch(IllegalStateException e) {
                FirebaseCrash.report(e);
            }
        } else {
            Timber.d("nothing on backstack, calling super");
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_alert_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get fragment.
        // Reuse the existing fragment if there is one, otherwise create a new one.
        AlertRecyclerListFragment alertListFragment = (AlertRecyclerListFragment) getSupportFragmentManager().findFragmentByTag("AlertListActivity");
        // Reuses the fragment tagged "AlertListActivity" when the manager still holds one; the add
        // below uses the same tag so the next lookup finds it, and runs only on a fresh start,
        // because a restored fragment is already in the manager.
        if(alertListFragment == null) {
            alertListFragment = new AlertRecyclerListFragment();
        }

        // Load fragment
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, alertListFragment, "AlertListActivity").commit();
        }

        // The changelog replaces the list and goes on the back stack, so Back returns to the list;
        // it is marked shown right away so it appears only once per the preference.
        if(PrefReader.shouldShowChangelog(getApplicationContext())) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new ChangelogFragment()).addToBackStack("ChangelogFragment").commit();
            PrefReader.markChangelogShown(getApplicationContext());
        }

        // Log enabled/disabled ads
        if(PrefReader.areAdsDisabled(getApplicationContext())) {
            analytics.setUserProperty("ads_enabled", "disabled");
        } else {
            analytics.setUserProperty("ads_enabled", "enabled");
        }

        //////
        // Google Play services dependencies
        /////
        Integer availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS offers the Play services dialog; getErrorDialog may return
        // null when no dialog fits the error, hence the check.
        if(availability != ConnectionResult.SUCCESS) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(availability, this, 0);
            if(dialog != null) {
                dialog.show();
            }
        }
    }


    /**
     * This hook is called whenever an item in your options menu is selected.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Timber.d("+++onOptionsItemSelected()");
        int itemId = item.getItemId();

        // Only settings and the changelog return true; the debug, mail, refresh and clear-expired
        // items fall through to false even when they are handled.
        if(itemId == R.id.action_test) {
            Timber.d("[option][DEBUG] Test");

        } else if(itemId == R.id.action_test_alt) {
            Timber.d("[option][DEBUG] Test Alt");

        } else if(itemId == R.id.action_settings) {
            Timber.d("[option] Settings");
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsFragment()).addToBackStack("SettingsFragment").commit();
            return true;

        } else if(itemId == R.id.action_cleardatabase) {
            Timber.d("[option][DEBUG] Clear Database");

        } else if(itemId == R.id.action_sendmail) {
            Timber.d("[option] Sendmail");

        } else if(itemId == R.id.action_refresh) {
            Timber.d("[option] Refresh");

            // The refresh is sent as an event carrying the current platform settings; the
            // registered listener does the download.
            EventManager.getInstance().dispatch(
                    this.getApplicationContext(),
                    EventType.RETRIEVE_ALERTS_FROM_SERVER,
                    PrefReader.getPlatformSettings(this.getApplicationContext())
            );

        } else if(itemId == R.id.action_clear_expired) {
            Timber.d("[option] Clear Expired");

        } else if(itemId == R.id.action_show_changelog) {
            Timber.d("[option] Show Changelog");
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new ChangelogFragment()).addToBackStack("ChangelogFragment").commit();
            return true;
        } else {
            Timber.d("[option] Unknown Option: " + String.valueOf(itemId));
            return false;
        }


        return false;
    }

    /**
     * Each nested preference screen opens as a new SettingsFragment rooted at that screen's key; it
     * replaces the parent screen in the frame and is back-stacked under that key so Back returns
     * to the parent screen.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen preferenceScreen) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        SettingsFragment fragment = new SettingsFragment();
        Bundle b = new Bundle();
        b.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, preferenceScreen.getKey());
        fragment.setArguments(b);
        transaction.replace(R.id.content_frame, fragment, preferenceScreen.getKey());

        transaction.addToBackStack(preferenceScreen.getKey());
        transaction.commit();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Ad visibility is refreshed in onStart so a changed ads setting applies when the activity
        // comes back into view.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AppUtils.updateAdDisplay(this, mAdView);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
