/*
 * Supplies a fixed set of fragments to a ViewPager, taking page titles from a parallel string list
 * and recording each fragment's FragmentManager tag as it is instantiated. The page count comes
 * from the title list, so the fragment list needs at least as many entries or getItem throws.
 */
package com.pritetec.RedirectActivities.LuckyCampaign.LCAdapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LCTabAdapter extends FragmentPagerAdapter{

    private List<Fragment> cam_list;

    private FragmentManager fragmentManager;

    private String[] titleList;

    private Map<Integer, String> mFragmentTags;

    public LCTabAdapter(FragmentManager fragmentManager, List<Fragment> cam_list, List<String> titleList) {
        super(fragmentManager);
        this.cam_list = cam_list;
        this.fragmentManager = fragmentManager;
        mFragmentTags = new HashMap<>();

        // The titles are copied into an array sized to the list, so later changes to the caller's
        // list do not alter them.
        this.titleList = new String[titleList.size()];
        this.titleList = titleList.toArray(this.titleList);
    }

    @Override
    public Fragment getItem(int position) {
        return cam_list.get(position);

    }

    @Override
    public int getCount() {
        return titleList.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titleList[position];
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The base class reuses a fragment already attached under its generated tag or adds the
        // one from getItem.
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            // record the fragment tag here.
            Fragment f = (Fragment) obj;
            String tag = f.getTag();
            mFragmentTags.put(position, tag);
        }
        return obj;
    }
}
