package com.belvorio.warframealerts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvorio.warframealerts.analytics.AnalyticsTracker;
import com.belvorio.warframealerts.fragments.AlertItemFragment;
import com.belvorio.warframealerts.types.AlertItem;
import com.belvorio.warframealerts.util.AppUtils;
import com.belvorio.warframealerts.util.PrefReader;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import timber.log.Timber;

/**
 * Single item for each alert item in the list view
 */
public class AlertItemActivity extends AppCompatActivity {

    /**
     * Main-looper handler created at construction time; onCreate and the other methods shown here
     * never post to it.
     */
    private Handler handler;

    private FirebaseAnalytics analytics;

    public AlertItemActivity() {
        super();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Pops one fragment from the back stack before letting the activity finish, so Back first
     * leaves a pushed fragment and only finishes when the stack is empty.
     */
    @Override
    public void onBackPressed() {
        Timber.d("+++onBackPressed()");
        // Invalidating first lets the menu be rebuilt for whichever fragment ends up on screen
        // after the pop.
        invalidateOptionsMenu();
        Timber.d("testing backstack");
        
        FragmentManager fm = getSupportFragmentManager();
        Timber.d("Back Stack Entry Count: " + String.valueOf(fm.getBackStackEntryCount()));

        if(fm.getBackStackEntryCount() > 0) {
            Timber.d("popping backstack");
            // The title is reset to the app name before the pop, since a popped fragment may have
            // changed it.
            setTitle(R.string.app_name);
            fm.popBackStack();
        } else {
            Timber.d("nothing on backstack, calling super");
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_alert_item);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // First check to see if we have a Bundle, if so try to find an existing one
        // Otherwise we want to create an empty alert item
        FragmentManager fm = getSupportFragmentManager();
        // Stays null when the intent has no extras; the catch below turns that missing bundle into
        // the "not found" path instead of a crash.
        AlertItem item = null;
        try {
            Bundle bundle = getIntent().getExtras();
            String objectGuid = bundle.getString("guid");
            Timber.d("Alert GUID: " + objectGuid);
            // A missing "guid" extra reaches findByGuid as null; whether that throws or returns
            // null depends on AlertItem.
            item = AlertItem.findByGuid(getApplicationContext(), objectGuid);
        } catch(NullPointerException e) {
            //no bundle, so we'll leave it null
        }

        // Get fragment.
        AlertItemFragment alertItemFragment = (AlertItemFragment) fm.findFragmentByTag("AlertItemFragment");
        // On recreation the fragment manager may already hold the fragment, so a new one is only
        // built when the lookup comes back empty.
        if(alertItemFragment == null) {
            if(item != null) {
                // No existing fragment, but the item was found by its GUID, so we can pass
                // it to a new fragment
                Timber.d("AlertItem GUID: " + item.getGuid());
                // An item that is found is handed to the fragment through newInstance, so the
                // fragment receives it at creation.
                alertItemFragment = AlertItemFragment.newInstance(item);
            } else {
                // No item was found, so create a new blank fragment (should return empty)
                alertItemFragment = new AlertItemFragment();

                // This event should not happen. Send analytic if it does
                AnalyticsTracker.getInstance(getApplicationContext()).sendEvent(
                        "critical_alertitemactivity_alertitem_not_found"
                );
            }
        } else if (item != null) {
            // A restored fragment holds no item, because the item lives only in a field
            alertItemFragment.setAlertItem(item);
        }

        // Load fragment; a restored one is already in the manager
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, alertItemFragment, "AlertItemFragment").commit();
        }

        // The ads preference is recorded as a user property on every create, so analytics follows
        // the latest setting.
        if(PrefReader.areAdsDisabled(getApplicationContext())) {
            analytics.setUserProperty("ads_enabled", "disabled");
        } else {
            analytics.setUserProperty("ads_enabled", "enabled");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Ad visibility is refreshed in onStart rather than onCreate so a change to the ads
        // setting applies when the user returns to the screen.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AppUtils.updateAdDisplay(this, mAdView);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
