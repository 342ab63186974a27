/*
 * Fetches the server catalog for every downloadable filter category and merges it into the local
 * filter-element rows. handle sends one request per category and returns right away, so the
 * listeners do the work later. Each listener turns the response into a MapResponse and queues an
 * INSERT for items with no stored row. It queues an UPDATE for items already stored, carrying over
 * their stored selected flag. The queued operations are applied as one batch, then observers are
 * notified and a catalog completion or abort event is triggered.
 */
package com.belvorio.warframealerts.events;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.belvorio.warframealerts.network.RequestDispatcher;
import com.belvorio.warframealerts.network.RequestFactory;
import com.belvorio.warframealerts.network.payload.MapResponse;
import com.belvorio.warframealerts.model.FilterKey;
import com.belvorio.warframealerts.model.LocalizedText;
import com.belvorio.warframealerts.network.AlertJsonRequest;
import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.sync.provider.contract.FilterElementContract;
import com.belvorio.warframealerts.types.FilterItem;
import com.belvorio.warframealerts.types.OperationType;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves the catalog from the server for every downloadable filter type
 * and updates local content, keeping the selection of items already stored locally.
 */
public class RetrieveCatalogEventHandler extends AbstractEventHandler {
    @Override
    public boolean handle(final Context context, EventType type, EventBundle bundle) {
        FirebaseCrash.log("EH:RetrieveCatalogFromServerEventHandler");
        timber.log.Timber.d("+++onEventReceived()");
        final RequestFactory requestFactory = new RequestFactory();

        // One error listener serves all category requests and only logs, so a failed request
        // triggers neither CATALOG_UPDATE_COMPLETE nor CATALOG_UPDATE_ABORTED.
        com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                timber.log.Timber.d("+++jsonObjectRequest:onErrorResponse()");
                timber.log.Timber.e("Failed to communicate with server: " + error.toString());
            }
        };

        // Each downloadable category gets its own request and listener, so with three downloadable
        // categories three responses arrive independently and each triggers its own catalog event.
        for (FilterKey category : FilterKey.values()) {
            timber.log.Timber.d("FilterDataType: %s", category.getKeyString());
            // Types that are not downloadable are skipped entirely and keep whatever rows are already
            // stored.
            if (category.isDownloadable()) {
                timber.log.Timber.d("FilterDataType: %s is downloadable", category.getKeyString());
                AlertJsonRequest jsonObjectRequest = requestFactory.getCatalog(
                        category,
                        buildCatalogListener(context, category),
                        errorListener
                );

                RequestDispatcher requestDispatcher = new RequestDispatcher();
                requestDispatcher.dispatch(jsonObjectRequest);
            }
        }

        // Returns as soon as the requests are handed off; results arrive through the listeners
        // built below.
        return true;
    }

    private com.android.volley.Response.Listener buildCatalogListener(final Context context,
                                               final FilterKey category) {
        return new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                timber.log.Timber.d("+++jsonObjectRequest:onResponse()");
                ContentResolver contentResolver = context.getContentResolver();
                ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

                // A parsing failure is logged and reported here, but the batch step below still
                // runs with whatever operations were queued before the failure.
                try {
                    MapResponse mapResponse = new MapResponse(response);
                    // A non-ok status queues nothing, which leads to the empty-batch branch and
                    // still triggers CATALOG_UPDATE_COMPLETE.
                    if (mapResponse.getStatus().isOk()) {
                        for (Map.Entry<String, LocalizedText> entry : mapResponse.getItems().entrySet()) {
                            LocalizedText localizedText = entry.getValue();
                            FilterItem storedItem = null;
                            // A NullPointerException from the lookup is treated as an item without
                            // a category: it is logged and the item gets no operation.
                            try {
                                storedItem = FilterItem.findByRecord(context, localizedText);
                            } catch (NullPointerException e) {
                                timber.log.Timber.d("Catalog Item Missing Category: " + localizedText.getLocalized());
                                continue;
                            }

                            FilterItem item = new FilterItem(localizedText);

                            // Unknown items are inserted, known ones keep their local selection
                            if (storedItem == null) {
                                timber.log.Timber.d("[%s] Catalog Item Not Found: " + localizedText.getKey());
                                operationList.add(item.buildOperation(OperationType.INSERT));
                                continue;
                            }
                            // The selected flag is the only value taken from the stored row; the
                            // rest of the update comes from the server record.
                            item.setSelected(storedItem.getSelected());
                            operationList.add(item.buildOperation(OperationType.UPDATE));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrash.report(e);
                    timber.log.Timber.e("Failed to retrieve catalog from server", e);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrash.report(e);
                    timber.log.Timber.e("Unknown Exception", e);
                }

                // This step runs whether or not parsing succeeded.
                try {
                    // An empty batch skips applyBatch and the change notification but still
                    // reports completion.
                    if(operationList.size() > 0) {
                        timber.log.Timber.d("Processing Batch");
                        // If the batch fails, the exception skips the notification and triggers
                        // CATALOG_UPDATE_ABORTED instead of completion.
                        contentResolver.applyBatch("com.belvorio.warframealerts.filters", operationList);
                        contentResolver.notifyChange(
                                FilterElementContract.FilterElements.CONTENT_URI,
                                null,
                                false);
                        EventManager.getInstance().trigger(context, EventType.CATALOG_UPDATE_COMPLETE);
                    } else {
                        timber.log.Timber.d("Batch Empty, not processing");
                        EventManager.getInstance().trigger(context, EventType.CATALOG_UPDATE_COMPLETE);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    EventManager.getInstance().trigger(context, EventType.CATALOG_UPDATE_ABORTED);
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                    EventManager.getInstance().trigger(context, EventType.CATALOG_UPDATE_ABORTED);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventManager.getInstance().trigger(context, EventType.CATALOG_UPDATE_ABORTED);
                }
            }
        };
    }
}
