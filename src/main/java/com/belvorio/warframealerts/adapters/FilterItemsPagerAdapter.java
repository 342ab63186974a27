/*
 * Builds one pager page per distinct filter category found in the filter element provider.
 * loadItems queries the category column sorted by category, turns each value into a FilterKey,
 * keeps only the first copy of each, and then notifies the pager. Each page is a
 * FilterItemsFragment for its key, and its title is the key's toString. The constructor loads the
 * categories at once, and loadItems can be called again to rebuild the list.
 */
package com.belvorio.warframealerts.adapters;

import android.content.Context;
import android.database.Cursor;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belvorio.warframealerts.model.FilterKey;
import com.belvorio.warframealerts.fragments.FilterItemsFragment;
import com.belvorio.warframealerts.sync.provider.contract.FilterElementContract;

import java.util.ArrayList;

public class FilterItemsPagerAdapter extends FragmentStatePagerAdapter {
    protected final Context context;
    protected ArrayList<FilterKey> items = null;

    public FilterItemsPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        timber.log.Timber.d("+++FilterItemsPagerAdapter():" + this.toString());
        this.items = new ArrayList<FilterKey>();
        this.context = context;
        loadItems(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).toString();
    }

    public void loadItems(Context context) {

        // Clearing first makes a reload replace the pages instead of appending to them.
        items.clear();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    FilterElementContract.FilterElements.CONTENT_URI,
                    new String[] {
                        "filteritem_category",
                    },
                    null,
                    null,
                    "filteritem_category"
            );

            // The do-while reads a row before testing the cursor. On an empty result that first
            // read throws, the inner catch logs it, and moveToNext ends the loop with no pages. A
            // null cursor fails at moveToFirst and is caught by the outer catch.
            cursor.moveToFirst();
            do {
                try {
                    FilterKey key = FilterKey.fromKey(cursor.getString(cursor.getColumnIndex("filteritem_category")));
                    // The query returns one row per filter element, so a category repeats. Rows
                    // with categories A, A, B give two pages, A then B.
                    if (!items.contains(key)) {
                        items.add(key);
                    };
                } catch (Exception ex) {
                    timber.log.Timber.e("Exception:"+ ex.getMessage());
                }
            } while (cursor.moveToNext());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // refresh the pager once the categories are loaded
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created for a position only when the pager needs that page.
        return FilterItemsFragment.newInstance(items.get(position));
    }
}
