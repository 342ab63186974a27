/*
 * Shows filter pages in a ViewPager with a sliding tab strip above it. The pages come from a
 * FilterItemsPagerAdapter built on the child fragment manager, since those pages are fragments
 * nested inside this one.
 */
package com.belvorio.warframealerts.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.belvorio.warframealerts.R;
import com.belvorio.warframealerts.adapters.FilterItemsPagerAdapter;

public class FilterTabsFragment extends Fragment {
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private FilterItemsPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_filter_tabs, container, false);

        this.tabStrip = (PagerSlidingTabStrip) root.findViewById(R.id.tabs);
        this.viewPager = (ViewPager) root.findViewById(R.id.pager);
        this.pagerAdapter = new FilterItemsPagerAdapter(getContext(), getChildFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // The strip builds its tabs from the pager's adapter, so the adapter must be set before
        // the pager is handed to the strip.
        this.tabStrip.setViewPager(this.viewPager);

        return root;
    }
}
