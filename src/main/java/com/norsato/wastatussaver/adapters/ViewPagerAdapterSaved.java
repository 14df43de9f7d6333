package com.norsato.wastatussaver.adapters;

import androidx.fragment.app.FragmentManager;

/**
 * The saved gallery's tabs: the same adapter as the main screen's.
 */
public class ViewPagerAdapterSaved extends ViewPagerAdapter {
    public ViewPagerAdapterSaved(FragmentManager manager) {
        super(manager);
    }
}
