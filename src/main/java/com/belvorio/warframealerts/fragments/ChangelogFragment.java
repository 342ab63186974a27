/*
 * Shows a static changelog layout and sets the activity title from getTitleResId once the activity
 * is created. The Up button in the action bar navigates to the parent activity in the same task;
 * other menu items go to the superclass.
 */
package com.belvorio.warframealerts.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.core.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belvorio.warframealerts.R;

public class ChangelogFragment extends Fragment {

    /**
     * Public and not final, so a subclass can supply another title, which updateTitle then uses.
     */
    @StringRes
    public int getTitleResId() {
        return R.string.changelog_title;
    }

    protected void updateTitle() {
        Activity activity = getActivity();
        activity.setTitle(getTitleResId());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_changelog, container, false);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {
            case android.R.id.home:
                retVal = true;
                NavUtils.navigateUpFromSameTask(getActivity());
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }
}
