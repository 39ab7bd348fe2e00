/*
 * Builds the tabs of a fragment pager for staff offers. Position 0 gets a fragment listing all
 * offers, and every other position gets an offer-groups fragment. Each fragment receives the
 * category and title through its arguments bundle. Titles come from the array given at
 * construction, while the tab count is the separate number passed in, so the array must hold at
 * least that many entries.
 */
package co.nz.melvono.whstl.mobile.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import co.nz.melvono.whstl.mobile.fragments.AllStaffOffersFragment;
import co.nz.melvono.whstl.mobile.fragments.StaffOfferGroupsFragment;

public  class StaffOffersPagerAdapter extends FragmentStatePagerAdapter {
    CharSequence titles[];
    int numbOfTabs;
     /**
      * Forwarded under the "OFFLINE" key only to the tab 0 fragment; the groups fragment never
      * receives it.
      */
     boolean isOffline;
    private final String itemCategory;
    private final String itemCategoryTitle;
    public StaffOffersPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs, String itemCategory, String itemCategoryTitle) {
        super(fm);
        this.titles=mTitles;
        this.numbOfTabs=mNumbOfTabs;
        this.itemCategory = itemCategory;
        this.itemCategoryTitle = itemCategoryTitle;
    }
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0, including positions beyond 1, yields a groups fragment.
        if (position == 0) {
            AllStaffOffersFragment allStaffOffersFragment = new AllStaffOffersFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("OFFLINE", isOffline);
            bundle.putString("item-category", itemCategory);
            bundle.putString("title", itemCategoryTitle);
            allStaffOffersFragment.setArguments(bundle);
            return allStaffOffersFragment;
        }
        else {
            StaffOfferGroupsFragment staffOfferGroupsFragment = new StaffOfferGroupsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("item-category", itemCategory);
            bundle.putString("title", itemCategoryTitle);
            staffOfferGroupsFragment.setArguments(bundle);
            return staffOfferGroupsFragment;
        }
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // Throws if the pager asks for a position past the end of the titles array.
        return titles[position];
    }
    @Override
    public int getCount() {
        return numbOfTabs;
    }
}
