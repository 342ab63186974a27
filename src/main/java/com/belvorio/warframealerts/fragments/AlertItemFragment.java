/*
 * Shows one alert's details in a single screen and keeps its countdown current while the fragment
 * is visible. The alert is handed in through newInstance or setAlertItem before the view exists;
 * onCreateView then fills each field from it once and sets the activity title, or shows a
 * not-found title when no alert was given. Location text comes from LocaleCache when cached;
 * otherwise a lookup runs on the single worker thread and its result returns through the
 * main-thread handler. A Timer started in onResume and cancelled in onPause calls updateExpiry
 * every second on the UI thread.
 */
package com.belvorio.warframealerts.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvorio.warframealerts.R;
import com.belvorio.warframealerts.analytics.AnalyticsTracker;
import com.belvorio.warframealerts.locale.LocaleCache;
import com.belvorio.warframealerts.locale.LocaleLookupTask;
import com.belvorio.warframealerts.types.AlertItem;
import com.belvorio.warframealerts.types.Language;
import com.belvorio.warframealerts.types.SplitText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class AlertItemFragment extends Fragment {
    private FirebaseAnalytics analytics;

    private AlertItem alertItem = null;
    private View rootView = null;
    /**
     * Replaced on every onResume, because a cancelled Timer cannot be scheduled again; onPause
     * cancels the current one.
     */
    public Timer refreshTimer = null;
    /**
     * Bound to the main looper so LocaleLookupTask can post its result to the TextView on the UI
     * thread; the result shows its headline part, as a cached value does.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LocaleLookupTask task = (LocaleLookupTask) msg.obj;
            task.getView().setText(SplitText.headlineOf(task.getValue()));
        }
    };
    /**
     * A single worker thread, so uncached location lookups run one at a time in the order they
     * were submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private TextView findTextView(View view, int id) {
        return (TextView) view.findViewById(id);
    }

    /**
     * If alertItem is null, getGuid throws, and the catch logs a generic line instead. The item is
     * then set even when it is null, and onCreateView shows the not-found title in that case.
     */
    public static AlertItemFragment newInstance(AlertItem alertItem) {
        try {
            FirebaseCrash.log("AlertItemFragment: " + alertItem.getGuid());
        } catch (Exception e) {
            FirebaseCrash.log("AlertItemFragment: unknown alert item");
        }
        AlertItemFragment f = new AlertItemFragment();
        f.setAlertItem(alertItem);
        return f;
    }

    /**
     * Reads the cache synchronously on the calling thread. On a hit, the text is set at once. On a
     * miss, the view keeps its current text until the background LocaleLookupTask posts its result
     * to handler, which sets the headline part the same way the hit path does.
     */
    private void loadLocation(final Context context, final TextView textView, final String key) {
        final LocaleCache cache = LocaleCache.getInstance();
        String value = cache.lookup(context, key);
        if (value != null) {
            textView.setText(SplitText.headlineOf(value));
        } else {
            // Not cached yet: resolve it in the background and let the task update the view
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    new LocaleLookupTask(context, handler, textView, Language.fromPreferences(context), key).start();
                }
            });
        }
    }

    /**
     * Returns early before onCreateView has run or once the fragment is detached, because
     * getResources needs an attached fragment and the timer can still fire around those points. An
     * expired alert gets the expired label and a hidden progress bar. An active one gets "expires
     * in" plus the remaining text, and the bar shows getProgressPercent.
     */
    protected void updateExpiry() {
        if (rootView == null || !isAdded()) return;
        TextView expiresTxt = (TextView) rootView.findViewById(R.id.alert_item_expires);
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.alert_item_progress);
        if (alertItem.isExpired()) {
            expiresTxt.setText(getResources().getString(R.string.uc_expired));
            progressBar.setVisibility(View.GONE);
        } else {
            expiresTxt.setText(getResources().getString(R.string.expires_in) + " " + alertItem.remainingText());
            if (progressBar != null) {
                progressBar.setProgress(alertItem.getProgressPercent());
            }
        }
    }

    /**
     * Returns this so calls can be chained; a null item is logged as null.
     */
    public AlertItemFragment setAlertItem(AlertItem alertItem) {
        Timber.d("+++setAlertItem():" + (alertItem == null ? null : alertItem.getGuid()));
        this.alertItem = alertItem;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        analytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.alert_item, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("+++onCreateView()");

        rootView = inflater.inflate(R.layout.fragment_alert_item, container, false);
        rootView.setTag("AlertItemFragment");

        Context context = getContext();

        if (alertItem != null) {

            String title;

            // Activity title ----------------------------------------------------------------------
            title = alertItem.getMissionType().getText(getContext());
            // Falls back to the generic alert title when the mission type text is null, empty, or
            // still just its key.
            if (title == null || title.isEmpty() || title.equals(alertItem.getMissionType().getKey())) {
                title = getResources().getString(R.string.alert);
            }
            // On API 11 and later a missing activity is skipped; below that, setTitle is called
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (getActivity() != null) {
                    getActivity().setTitle(title);
                }
            } else {
                getActivity().setTitle(title);
            }
            //--------------------------------------------------------------------------------------

            // Title -------------------------------------------------------------------------------
            alertItem.getMissionType().loadInto(context, findTextView(rootView, R.id.alert_item_title));
            //--------------------------------------------------------------------------------------

            // Platform ----------------------------------------------------------------------------
            TextView platformTxt = (TextView) rootView.findViewById(R.id.alert_item_platform);
            platformTxt.setText(alertItem.getPlatform().getLabel());
            //--------------------------------------------------------------------------------------

            // Location ----------------------------------------------------------------------------
            loadLocation(context, findTextView(rootView, R.id.alert_item_location), alertItem.getLocation().getKey());
            //--------------------------------------------------------------------------------------

            // Faction -----------------------------------------------------------------------------
            alertItem.getFaction().loadInto(context, findTextView(rootView, R.id.alert_item_faction));
            //--------------------------------------------------------------------------------------

            // Duration ----------------------------------------------------------------------------
            TextView durationTxt = (TextView) rootView.findViewById(R.id.alert_item_duration);
            durationTxt.setText(alertItem.minutesText());
            //--------------------------------------------------------------------------------------

            // Alert GUID --------------------------------------------------------------------------
            TextView guidTxt = (TextView) rootView.findViewById(R.id.alert_item_guid);
            // Builds "guid - secondaryId", for example "abc - 7". When getSecondaryId returns
            // null, the NullPointerException is caught before " - " is inserted, so only the guid
            // is shown.
            StringBuilder sb = new StringBuilder();
            try {
                sb.append(alertItem.getSecondaryId().toString());
                sb.insert(0, " - ");
            } catch (NullPointerException e) {
            }
            sb.insert(0, alertItem.getGuid());
            guidTxt.setText(sb.toString());
            //--------------------------------------------------------------------------------------

            // Expires -----------------------------------------------------------------------------
            updateExpiry();
            //--------------------------------------------------------------------------------------

            // Date Start&Stop ---------------------------------------------------------------------
            if (alertItem.hasSameExpiryDay()) {
                TextView dateTxt = (TextView) rootView.findViewById(R.id.alert_item_date_single);
                dateTxt.setText(alertItem.getActivation().formatDate());
                TextView dateTxtStart = (TextView) rootView.findViewById(R.id.alert_item_date_start);
                dateTxtStart.setVisibility(View.GONE);
                TextView dateSpacer = (TextView) rootView.findViewById(R.id.alert_item_date_spacer);
                dateSpacer.setVisibility(View.GONE);
                TextView dateTxtStop = (TextView) rootView.findViewById(R.id.alert_item_date_stop);
                dateTxtStop.setVisibility(View.GONE);
            } else {
                TextView dateTxtSingle = (TextView) rootView.findViewById(R.id.alert_item_date_single);
                dateTxtSingle.setVisibility(View.GONE);
                TextView dateTxtStart = (TextView) rootView.findViewById(R.id.alert_item_date_start);
                dateTxtStart.setText(alertItem.getActivation().formatDate());
                TextView dateTxtStop = (TextView) rootView.findViewById(R.id.alert_item_date_stop);
                dateTxtStop.setText(alertItem.getExpiry().formatDate());
            }
            //--------------------------------------------------------------------------------------

            // Time Start&Stop ---------------------------------------------------------------------
            TextView timeTxtStart = (TextView) rootView.findViewById(R.id.alert_item_time_start);
            timeTxtStart.setText(alertItem.getActivation().formatTime());
            Timber.d("Activation:" + alertItem.getActivation().formatTime());
            TextView timeTxtStop = (TextView) rootView.findViewById(R.id.alert_item_time_stop);
            timeTxtStop.setText(alertItem.getExpiry().formatTime());
            //--------------------------------------------------------------------------------------

            if (alertItem.getRewards() != null) {
                TextView rewards = (TextView) rootView.findViewById(R.id.alert_item_rewards);
                rewards.setText(alertItem.rewardsText(getContext()));
            }

            // Status ------------------------------------------------------------------------------
            TextView statusTxt = (TextView) rootView.findViewById(R.id.alert_item_status);
            String capActive = getResources().getString(R.string.cap_active);
            // The status is decided once, here; unlike the expiry text, it is not refreshed by the
            // timer.
            statusTxt.setText(alertItem.isExpired() ? getResources().getString(R.string.cap_expired) : capActive);
        } else {
            // The not-found title goes through the support action bar (the activity's toolbar) on
            // API 11 and later. A missing action bar is reported as an analytics event instead of
            // crashing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.alert_not_found));
                } catch (NullPointerException e) {
                    AnalyticsTracker.getInstance(context).sendEvent("exception_alertitemfragment_alert_not_found");
                    e.printStackTrace();
                }
            } else {
                getActivity().setTitle(getResources().getString(R.string.alert_not_found));
            }
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                AlertItemFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (alertItem != null) {
                            updateExpiry();
                        }
                    }
                });
            }

        };
        refreshTimer.scheduleAtFixedRate(task, 0, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lookups already submitted still run; the worker thread ends after them.
        executor.shutdown();
    }

}
