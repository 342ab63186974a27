/*
 * Reads every stored filter element and looks up its localized sort name through LocaleManager in
 * the preference language. It queues an UPDATE for each item whose stored name is null or differs,
 * then applies them as one batch and notifies observers. On success it dispatches
 * CATALOG_UPDATE_COMPLETE with the incoming bundle. It triggers CATALOG_UPDATE_ABORTED when
 * nothing changed or the batch fails.
 */
package com.belvorio.warframealerts.events;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.os.RemoteException;

import com.belvorio.warframealerts.compat.EventBundle;
import com.belvorio.warframealerts.locale.LocaleManager;
import com.belvorio.warframealerts.sync.provider.contract.FilterElementContract;
import com.belvorio.warframealerts.types.FilterItem;
import com.belvorio.warframealerts.types.Language;
import com.belvorio.warframealerts.types.OperationType;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;

/**
 * Refreshes the localized sort names of the stored catalog items.
 */
public class UpdateCatalogSortNameEventHandler extends AbstractEventHandler {
    @Override
    public boolean handle(Context context, EventType type, EventBundle bundle) {
        timber.log.Timber.d("Updating Catalog Sort Names");
        FirebaseCrash.log("EH:UpdateCatalogSortNameEventHandler");

        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        Language language = Language.fromPreferences(context);
        Cursor cursor = null;
        try {
            // Query Cursor
            cursor = contentResolver.query(
                    FilterElementContract.FilterElements.CONTENT_URI,
                    null,
                    null,
                    null,
                    null
            );

            // A null cursor throws here and is caught by the outer catch; on an empty cursor the
            // loop body still runs once.
            cursor.moveToFirst();
            do {
                // A row that throws is logged and skipped; the remaining rows are still processed.
                try {
                    FilterItem item = new FilterItem(cursor);

                    String sortName = LocaleManager.getInstance(context).lookup(language, item.getItemId());
                    // Example: a stored name "Alpha" with lookup "Alpha" queues nothing, while a
                    // null stored name always queues an update.
                    if (item.getSortName() == null || !sortName.contentEquals(item.getSortName())) {
                        item.setSortName(sortName);
                        operationList.add(item.buildOperation(OperationType.UPDATE));
                    }
                } catch (Exception e) {
                    timber.log.Timber.e("Exception:" + e.getMessage());
                }
            } while(cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            // When no sort name changed, nothing is written and CATALOG_UPDATE_ABORTED is
            // triggered rather than completion.
            if(operationList.size() > 0) {
                timber.log.Timber.d("Processing Batch");
                contentResolver.applyBatch("com.belvorio.warframealerts.filters", operationList);
                contentResolver.notifyChange(
                        FilterElementContract.FilterElements.CONTENT_URI,
                        null,
                        false);
                // Completion is passed on through dispatch with the received bundle, unlike the
                // trigger calls used elsewhere.
                EventManager.getInstance().dispatch(context, EventType.CATALOG_UPDATE_COMPLETE, bundle);
            } else {
                timber.log.Timber.d("Batch Empty, not processing");
                EventManager.getInstance().trigger(context, EventType.CATALOG_UPDATE_ABORTED);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            EventManager.getInstance().trigger(context, EventType.CATALOG_UPDATE_ABORTED);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            EventManager.getInstance().trigger(context, EventType.CATALOG_UPDATE_ABORTED);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            EventManager.getInstance().trigger(context, EventType.CATALOG_UPDATE_ABORTED);
        }
        return true;
    }
}
