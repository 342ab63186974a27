/*
 * Shows filter items from a cursor as list rows, each with a name and a checkbox. newView inflates
 * the row and stores a holder in its tag. bindView builds a FilterItem from the cursor, starts the
 * localized name lookup, and sets the checkbox from the "selected" column. Lookup results reach a
 * main-looper handler, which updates the name if the view's tag still matches. The handler then
 * submits a write of the resolved name into filteritem_sortname, on the same single-thread
 * executor used to start lookups. Lookups and sort-name writes therefore run one at a time, in the
 * order they were submitted.
 */
package com.belvorio.warframealerts.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvorio.warframealerts.R;
import com.belvorio.warframealerts.locale.LocaleCache;
import com.belvorio.warframealerts.locale.LocaleLookupTask;
import com.belvorio.warframealerts.sync.provider.contract.FilterElementContract;
import com.belvorio.warframealerts.types.FilterItem;
import com.belvorio.warframealerts.types.Language;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FilterItemCursorAdapter extends CursorAdapter {
    protected final Context context;
    protected final Language language;
    /**
     * Overwritten each time newView builds a row, so it holds the category of the last row
     * created.
     */
    protected String categoryKey = null;
    /**
     * Replaced on every bindView call, so it refers to the most recently bound row.
     */
    protected FilterItem currentItem = null;
    private final Handler handler;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private class FilterItemViewHolder {
        TextView nameView;
    CheckBox checkBox;
    }

    public FilterItemCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        this.context = context;
        language = Language.fromPreferences(context);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                final LocaleLookupTask task = (LocaleLookupTask) msg.obj;
                // A row recycled for another item since the lookup started keeps its new name.
                if (task.getKey().equals(task.getView().getTag())) {
                    task.getView().setText(task.getValue());
                }
                // store the resolved name as the item's sort name
                synchronized(executor) {
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("filteritem_sortname", task.getValue());
                                // The lookup key is matched against _id, so the row whose id
                                // equals the key gets the new sort name. An update that matches no
                                // rows is only logged.
                                int rowsUpdated = FilterItemCursorAdapter.this.context.getContentResolver().update(
                                        FilterElementContract.FilterElements.CONTENT_URI,
                                        values,
                                        "_id=?",
                                        new String[] {task.getKey()}
                                );
                                if (rowsUpdated <= 0) {
                                    timber.log.Timber.d("[%s] No rows affected", task.getKey());
                                } else {
                                    timber.log.Timber.d("[%s] (Rows:%d) Updating sort name to %s", task.getKey(), rowsUpdated, task.getValue());
                                }
                            } catch (Exception ex) {
                                timber.log.Timber.d(ex, "Exception Updating Filter Item");
                            }
                        }
                    });
                }
            }
        };

    }

    private void setCachedText(final Context context, final TextView textView, final String key) {
        textView.setTag(key);
        String cached = LocaleCache.getInstance().lookup(context, key);
        if (cached != null) {
            textView.setText(cached);
        } else {
            synchronized(executor) {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        new LocaleLookupTask(
                                context,
                                handler,
                                textView,
                                language,
                                key
                        ).start();
                    }
                });
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        FilterItemViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root leaves the layout's root params unresolved. The holder goes
        // in the row's tag so bindView can reuse the child views.
        View rowView = inflater.inflate(R.layout.listitem_filter_item, null);

        holder = new FilterItemViewHolder();
        holder.checkBox = (CheckBox) rowView.findViewById(R.id.filteritem_enabled);
        holder.nameView = (TextView) rowView.findViewById(R.id.filteritem_name);
        rowView.setTag(holder);
        // CursorAdapter calls bindView right after newView, which sets both the name and the
        // checkbox again. A row whose FilterItem cannot be built is still returned, with only a
        // log entry.
        try {
            FilterItem filterItem = new FilterItem(cursor);
            categoryKey = filterItem.getCategory().getKeyString();
            holder.checkBox.setChecked(filterItem.getSelected());
            holder.nameView.setText(filterItem.getItemId());
        } catch (IndexOutOfBoundsException ex) {
            timber.log.Timber.d("Index out of bounds Exception:" + ex.toString());
            timber.log.Timber.d(ex.getMessage());
            ex.printStackTrace();
        }
        return rowView;
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        // The holder is always present because newView set it before returning the row.
        FilterItemViewHolder holder = (FilterItemViewHolder) view.getTag();
        currentItem = new FilterItem(context, cursor);
        setCachedText(
            context,
            holder.nameView,
            currentItem.getItemId()
        );
        // Only a stored value of 1 checks the box; any other value leaves it unchecked.
        holder.checkBox.setChecked(cursor.getInt(cursor.getColumnIndex("selected")) == 1);
    }
}
