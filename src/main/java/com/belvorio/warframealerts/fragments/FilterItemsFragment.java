/*
 * Shows the filter items of one category as a checkable list and writes selection changes back to
 * the filter element content provider. newInstance puts the FilterKey into the arguments, and
 * onCreateView reads it into itemType before it starts the loader, so onCreateLoader and the menu
 * handlers can use it. The CursorLoader queries the provider by category and hands each cursor to
 * the adapter in onLoadFinished. Row clicks and the select all/none menu entries update the
 * provider, call notifyChange so the loader reloads, and schedule a FILTER_UPDATE_INIT event ten
 * seconds later.
 */
package com.belvorio.warframealerts.fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import timber.log.Timber;
import com.belvorio.warframealerts.R;
import com.belvorio.warframealerts.WarframeContract.MatchCode;
import com.belvorio.warframealerts.adapters.FilterItemCursorAdapter;
import com.belvorio.warframealerts.events.EventManager;
import com.belvorio.warframealerts.events.EventType;
import com.belvorio.warframealerts.model.FilterKey;
import com.belvorio.warframealerts.sync.provider.contract.FilterElementContract;
import com.belvorio.warframealerts.types.FilterItem;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class FilterItemsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
     // Data members
    protected FilterKey             itemType    = null;
    protected ArrayList<FilterItem> items       = new ArrayList<>();
    /**
     * Built in onCreateView with no cursor; onLoadFinished gives it each cursor the loader
     * delivers.
     */
    protected FilterItemCursorAdapter adapter   = null;
    protected ListView listView                 = null;

    //region: Fragment Creation
    public static FilterItemsFragment newInstance(FilterKey item_type) {
        Timber.d("call:newInstance(" + item_type + ")");
        FilterItemsFragment fragment = new FilterItemsFragment();

        // The category is kept in the arguments under "item_type", the same key onCreateView
        // reads, so it is restored when the framework recreates the fragment through the empty
        // constructor.
        Bundle args = new Bundle();
        args.putSerializable("item_type", item_type);
        fragment.setArguments(args);

        return fragment;
    }

    public FilterItemsFragment() {
        // Required empty public constructor

        // Indicate that the fragment wants to insert items into the options menu
        this.setHasOptionsMenu(true);
    }
    //endregion

    //region: Loader Manager
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Timber.d("call:onCreateLoader()");
        String[] projection     = null;
        // Rows are limited to the category of itemType, which onCreateView must already have set.
        // Ties in sort name are ordered by _id, so the list order stays stable between reloads. A
        // null projection returns every column.
        String   selection      = "filteritem_category=?";
        String[] selectionArgs  = new String[] {itemType.getKeyString()};
        String   sortOrder      = "filteritem_sortname,_id";

        Loader<Cursor> loader = new CursorLoader(getActivity(),
                                             FilterElementContract.FilterElements.CONTENT_URI,
                                             projection,
                                             selection,
                                             selectionArgs,
                                             sortOrder);
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Timber.d("call:onLoaderReset()");
        items.clear();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        items.clear();
        // changeCursor closes the previous cursor. Each reload that notifyChange triggers after an
        // update lands here.
        adapter.changeCursor(cursor);
    }
    //endregion

    //region: Overrides
    /**
     * Builds the options menu of the filter item list.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Timber.d("+++onCreateOptionsMenu():" + this.toString() + "/" + itemType.getKeyString());
        // Clearing first leaves only this fragment's entries in the menu, without items added
        // earlier by the host or by previous calls.
        menu.clear();
        inflater.inflate(R.menu.filter_items_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Timber.d("call:onCreateView()");

        listView = new ListView(getActivity());
        // Must be read before initLoader below, since onCreateLoader builds its selection from
        // itemType.
        itemType = (FilterKey) getArguments().get("item_type");

        // Init components
        items.clear();
        // No cursor yet; the list stays empty until the first onLoadFinished.
        adapter = new FilterItemCursorAdapter(getActivity(), null, true);

        // Assign adapter to list
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(false);

        // Callback to handle clicking list item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                Timber.d("List Item Clicked");

                // The adapter's cursor comes back moved to the clicked row, so FilterItem reads
                // that row's values.
                Cursor c = (Cursor) listView.getItemAtPosition(position);
                FilterItem item = new FilterItem(c);

                // Toggle the display of list item check box
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.filteritem_enabled);
                // Rows without the check box are ignored: no toggle, no write and no event.
                if (checkBox != null) {
                    // The box is flipped first and its new state is copied into the item, so the
                    // stored value matches what the user sees.
                    checkBox.setChecked(!checkBox.isChecked());
                    item.setSelected(checkBox.isChecked());
                    // Only the row that matches both the item's category and its id is updated.
                    getActivity().getApplicationContext().getContentResolver().update(
                            FilterElementContract.FilterElements.CONTENT_URI,
                            item.toContentValues(),
                            "filteritem_category=? AND _id=?",
                            new String[]{item.getCategory().getKeyString(), item.getItemId()});

                    // Notifying the URI makes the loader requery, which refreshes the list through
                    // onLoadFinished.
                    getActivity().getApplicationContext().getContentResolver().notifyChange(FilterElementContract.FilterElements.CONTENT_URI, null);

                    EventManager.getInstance().triggerDelayed(FilterItemsFragment.this.getContext(), EventType.FILTER_UPDATE_INIT, 10L, TimeUnit.SECONDS);
                }
            }
        });

        getLoaderManager().initLoader(MatchCode.FILTER_ELEMENT_LIST.getCode(), null, this);

        return listView;
    }

    @Override
    public void onDestroyOptionsMenu() {
        Timber.d("+++onDestroyOptionsMenu()");
        super.onDestroyOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Timber.d("+++onOptionsItemSelected():" + this.toString());

        // Only the select all/none branch returns true. action_test and unknown ids just log and
        // then go on to super.
        switch (item.getItemId())
        {
            default:
                break;
            case R.id.action_test: {
                Timber.d("Menu Selected: Action Test");

                break;
            }
            case R.id.action_select_all:
            case R.id.action_select_none: {
                // Both ids share one branch, and the inner switch picks the value: true for select
                // all, false for select none.
                Boolean selectValue = true;
                switch (item.getItemId()) {
                    default:
                        break;
                    case R.id.action_select_all: {
                        Timber.d("Menu Selected: Action Select All (" + itemType.getKeyString() + ")");
                        selectValue = true;
                        break;
                    }
                    case R.id.action_select_none: {
                        Timber.d("Menu Selected: Action Select None (" + itemType.getKeyString() + ")");
                        selectValue = false;
                        break;
                    }
                }

                try {
                    ContentValues values = new ContentValues();
                    // Only the selected column is written, for every row of this fragment's
                    // category at once. Rows of other categories keep their state.
                    values.put("selected", selectValue);
                    getContext().getContentResolver().update(
                            FilterElementContract.FilterElements.CONTENT_URI,
                            values,
                            "filteritem_category=?",
                            new String[]{itemType.getKeyString()});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally
                {
                    // The event is scheduled even when the update threw, because it sits in the
                    // finally block.
                    EventManager.getInstance().triggerDelayed(getContext(), EventType.FILTER_UPDATE_INIT, 10L, TimeUnit.SECONDS);
                }

                // Reloads the list so every check box shows the new value; returning true marks
                // the menu item as handled.
                getActivity().getContentResolver().notifyChange(FilterElementContract.FilterElements.CONTENT_URI, null);

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        Timber.d("+++onOptionsMenuClosed()");
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Timber.d("+++onPrepareOptionsMenu()");
        super.onPrepareOptionsMenu(menu);
    }
    //endregion
}
