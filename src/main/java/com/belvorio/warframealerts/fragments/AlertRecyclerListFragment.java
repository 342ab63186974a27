/*
 * Lists stored alerts as cards in a RecyclerView, fed by a CursorLoader over the alerts provider.
 * Each load refills one shared alertList, which the AlertCardAdapter holds, so a
 * notifyDataSetChanged call is enough to redraw. While resumed, the fragment listens for four
 * EventManager events and answers them by posting runnables to a main-thread handler that restart
 * the loader or hide the swipe indicator. A one-second Timer broadcasts "update_alert_timer" to
 * updateReceiver, which redraws the cards so their countdowns advance without a reload.
 * Swipe-to-refresh and the options menu start updates, cleanups and data wipes through
 * EventManager and the content resolver.
 */
package com.belvorio.warframealerts.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belvorio.warframealerts.R;
import com.belvorio.warframealerts.WarframeContract;
import com.belvorio.warframealerts.adapters.AlertCardAdapter;
import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.events.EventHandler;
import com.belvorio.warframealerts.events.EventManager;
import com.belvorio.warframealerts.events.EventType;
import com.belvorio.warframealerts.fcm.FcmMessenger;
import com.belvorio.warframealerts.sync.provider.contract.AlertContract;
import com.belvorio.warframealerts.sync.provider.contract.I18nContract;
import com.belvorio.warframealerts.types.AlertItem;
import com.belvorio.warframealerts.types.singleton.DeviceID;
import com.belvorio.warframealerts.types.singleton.RegistrationID;
import com.belvorio.warframealerts.util.AppUtils;
import com.belvorio.warframealerts.util.PrefReader;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class AlertRecyclerListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, EventHandler {
    private FirebaseAnalytics analytics;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mRecyclerViewAdapter;
    private RecyclerView.LayoutManager mRecyclerViewLayoutManager;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The same list object is passed to the adapter, so it is cleared and refilled in place under
     * its own lock and never replaced.
     */
    private List<AlertItem> alertList = new ArrayList<>();

    /**
     * handle() posts its work here, so loader restarts and swipe-indicator changes run on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Timer refreshTimer = null;

    /**
     * Cursor Loader Implementation
     **/

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Timber.d("call:onCreateLoader()");
        return new CursorLoader(getActivity(), AlertContract.Alerts.CONTENT_URI, null, null, null,
                "expiry desc");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Timber.d("call:onLoadFinished()");

        synchronized (this.alertList) {
            this.alertList.clear();

            if (cursor != null) {
                // An empty table starts both the alert download for the enabled platforms and the
                // static i18n download.
                if (cursor.getCount() == 0) {
                    EventManager.getInstance().dispatch(getContext(), EventType.ALERT_UPDATE_INIT,
                            PrefReader.getPlatformSettings(getContext()));
                    EventManager.getInstance().trigger(getContext(), EventType.I18N_DOWNLOAD_STATIC_INIT);
                }

                try {
                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                this.alertList.add(new AlertItem(cursor));
                            } catch (Exception e) {
                                Timber.e("Exception:" + e.getMessage());
                                e.printStackTrace();
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    // The adapter is normally created in onCreateView; this branch creates and
                    // attaches it if that has not happened.
                    if (this.mRecyclerViewAdapter == null) {
                        Timber.d("mRecyclerViewAdapter is null");
                        this.mRecyclerViewAdapter = new AlertCardAdapter(getActivity(),
                                getFragmentManager(), this.alertList);
                        this.mRecyclerView.setAdapter(this.mRecyclerViewAdapter);
                    } else {
                        Timber.d("mRecyclerViewAdapter is not null");
                        this.mRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Log the number of loaded alerts
            Timber.d("alertListCount:" + String.valueOf(alertList.size()));
        }
    }

    /**
     * EventHandler Implementation
     */

    private final Runnable stopRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            Timber.d("+++mSwipeRefreshRefreshingFalseRunnable:run()");
            try {
                swipeRefresh.setRefreshing(false);
            } catch (Exception e) {

            }
            Timber.d("mSwipeRefresh:" + swipeRefresh.toString());
        }
    };

    /**
     * Restarting discards the previous cursor and queries again, which ends in onLoadFinished. It
     * is skipped once the fragment is detached, since getLoaderManager needs an attached fragment.
     */
    private final Runnable restartLoaderRunnable = new Runnable() {
        @Override
        public void run() {
            Timber.d("+++mRestartLoaderRunnable:run()");
            if (isAdded()) {
                getLoaderManager().restartLoader(WarframeContract.MatchCode.ALERT_LIST.getCode(), null, AlertRecyclerListFragment.this);
            }
        }
    };


    @Override
    public boolean handle(Context context, EventType eventType, EventBundle bundle) {
        switch (eventType) {
            case ALERT_UPDATE_COMPLETE:

                handler.post(restartLoaderRunnable);
            case ALERT_UPDATE_ABORTED:

                handler.post(stopRefreshRunnable);

                break;
            case ALERT_CLEAN_COMPLETED:

                handler.post(restartLoaderRunnable);
                handler.post(stopRefreshRunnable);
                break;
            case CUSTOM_STOP_SWIPE_REFRESH:

                handler.post(stopRefreshRunnable);
                break;
            default:
                Timber.e("Unknown Event Received: " + eventType.toString());
                break;
        }
        return true;
    }

    /**
     * Constructors & Lifecycle Implementations
     */

    public AlertRecyclerListFragment() {
        Timber.d("+++AlertRecyclerListFragment()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        analytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Timber.d("+++onCreateOptionsMenu():" + AlertRecyclerListFragment.this.toString());
        menu.clear();
        inflater.inflate(R.menu.alert_list, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("+++onCreateView()");
        // Sets up the views, the adapter and the loader. The loader's results arrive later in
        // onLoadFinished.
        View rootView = inflater.inflate(R.layout.fragment_alert_recycler_list, container, false);
        rootView.setTag("AlrtRecycleListFragment");

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.alerts_recyclerview);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.alerts_swiperefresh);
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Timber.d("+++mSwipeRefresh.onRefresh()");
                    // Requests an update for the platforms enabled in preferences; completion or
                    // abort comes back through handle().
                    EventManager.getInstance().dispatch(getContext(), EventType.ALERT_UPDATE_PLATFORM,
                            PrefReader.getPlatformSettings(getContext()));
                    // Stop the refresh indicator after a timeout in case no update event arrives
                    EventManager.getInstance().triggerDelayed(getContext(),
                            EventType.CUSTOM_STOP_SWIPE_REFRESH,
                            20, TimeUnit.SECONDS);
                }
            });
        }


        this.mRecyclerViewLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(this.mRecyclerViewLayoutManager);
        // The adapter shares alertList, so later loads only need a notify. initLoader reuses an
        // existing loader with the same id and delivers its last result again instead of querying
        // anew.
        this.mRecyclerViewAdapter = new AlertCardAdapter(getActivity(),
                getFragmentManager(), this.alertList);
        mRecyclerView.setAdapter(this.mRecyclerViewAdapter);
        getLoaderManager().initLoader(WarframeContract.MatchCode.ALERT_LIST.getCode(), null, this);

        return rootView;
    }

    @Override
    public void onDestroyOptionsMenu() {
        Timber.d("+++onDestroyOptionsMenu()");
        super.onDestroyOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Timber.d("+++onOptionsItemSelected():" + AlertRecyclerListFragment.this.toString());
        switch (item.getItemId()) {
            case R.id.action_cleardatabase:
                Timber.d("[option][DEBUG] Clear Database");
                getContext().getContentResolver().delete(I18nContract.I18nStrings.CONTENT_URI,
                        null, null);
                getContext().getContentResolver().delete(AlertContract.Alerts.CONTENT_URI,
                        null, null);
                getContext().getContentResolver().notifyChange(AlertContract.Alerts.CONTENT_URI, null);
                break;

            case R.id.action_test:
                Timber.d("[option][DEBUG] Test");
                FcmMessenger.getInstance(getContext()).sendWhatIsMyRegId();
                return super.onOptionsItemSelected(item);
            case R.id.action_test_alt:
                Timber.d("[option][DEBUG] Test Alt");
                EventManager.getInstance().trigger(getContext(), EventType.CUSTOM_UPDATE_CATALOG_SORTNAME);
                break;

            case R.id.action_sendmail:
                Timber.d("Menu Selected: Send Mail");
                AppUtils.sendSupportEmail(getContext(), RegistrationID.getInstance(), DeviceID.getInstance());
                break;
            case R.id.action_clear_expired:
                Timber.d("Menu Selected: Clear Expired");
                EventManager.getInstance().trigger(getContext(), EventType.ALERT_CLEAN_EXPIRED_INIT);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        Timber.d("+++onOptionsMenuClosed()");
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onPause() {

        EventManager.getInstance().removeListener(EventType.ALERT_UPDATE_COMPLETE, this);
        EventManager.getInstance().removeListener(EventType.ALERT_UPDATE_ABORTED, this);
        EventManager.getInstance().removeListener(EventType.ALERT_CLEAN_COMPLETED, this);
        EventManager.getInstance().removeListener(EventType.CUSTOM_STOP_SWIPE_REFRESH, this);
        refreshTimer.cancel();
        getActivity().unregisterReceiver(updateReceiver);
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Timber.d("+++onPrepareOptionsMenu()");
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventManager.getInstance().addListener(EventType.ALERT_UPDATE_COMPLETE, this);
        EventManager.getInstance().addListener(EventType.ALERT_UPDATE_ABORTED, this);
        EventManager.getInstance().addListener(EventType.ALERT_CLEAN_COMPLETED, this);
        EventManager.getInstance().addListener(EventType.CUSTOM_STOP_SWIPE_REFRESH, this);

        getActivity().registerReceiver(updateReceiver, new IntentFilter("update_alert_timer"));

        // Broadcast a tick every second so the list can refresh its countdowns
        refreshTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("update_alert_timer");
                        // A NullPointerException from getActivity returning null, once the
                        // fragment has left its activity, is caught and the tick is dropped.
                        try {
                            getActivity().sendBroadcast(intent);
                        } catch (NullPointerException npe) {
                        }
                    }

                });
            }

        };
        // The first tick fires immediately; after that, ticks fire every 1000 ms.
        refreshTimer.scheduleAtFixedRate(task, 0, 1000);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Redraws every card on each tick without touching the cursor, so displayed countdowns are
     * recomputed from the items already loaded.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            mRecyclerViewAdapter.notifyDataSetChanged();

        }
    };
}
