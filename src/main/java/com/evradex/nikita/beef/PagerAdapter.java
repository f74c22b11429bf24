package com.evradex.nikita.beef;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The cart's tabs: the order (TabFragment1) and the bill (TabFragment2). Both are added at once,
 * so they stand at 0 and 1 in the fragment manager, where request1 and getMeals look for them.
 */
public class PagerAdapter extends FragmentPagerAdapter {
    private final int count;

    public PagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new TabFragment1() : new TabFragment2();
    }

    @Override
    public int getCount() {
        return count;
    }
}
