/*
 * Feeds a ViewPager with section fragments from a fixed list, while tracking which pager positions
 * currently hold a live fragment instance. instantiateItem records each instance under its
 * position and destroyItem drops it, so getFragment and getFragments only see positions the pager
 * currently holds.
 */
package com.selrator.fragments;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SectionFragmentsAdapter extends FragmentStatePagerAdapter {

    private List<SectionFragment> sectionFragments;
    /**
     * Keyed by pager position; weak references let the fragment manager release instances without
     * this map keeping them alive.
     */
    private SparseArray<WeakReference<SectionFragment>> registeredFragments;

    public SectionFragmentsAdapter(FragmentManager fragmentManager, List<SectionFragment> sectionFragments) {
        super(fragmentManager);
        registeredFragments = new SparseArray<WeakReference<SectionFragment>>();
        this.sectionFragments = sectionFragments;
    }

    @Override
    public int getCount() {
        return sectionFragments.size();
    }

    @Override
    public SectionFragment getItem(int index) {
        return sectionFragments.get(index);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass hands back a fragment it already holds for this position if there is one,
        // and calls getItem otherwise, so the instance to register is taken from its result.
        SectionFragment fragment = (SectionFragment) super.instantiateItem(container, position);
        registeredFragments.put(position, new WeakReference<SectionFragment>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        registeredFragments.remove(position);
    }

    public SectionFragment getFragment(int position) {
        // Only valid for a position that is currently instantiated; the weak reference can also
        // yield null once its fragment has been collected.
        return registeredFragments.get(position).get();
    }
    
    public List<SectionFragment> getFragments() {
        int size = registeredFragments.size();
        // Entries come out in ascending position order, since SparseArray keeps its keys sorted;
        // an entry whose fragment was collected adds null.
        List<SectionFragment> fragments = new ArrayList<SectionFragment>();
        for (int i = 0; i < size; i++) {
            // Registered positions need not be contiguous, so iterate by index
            fragments.add(registeredFragments.valueAt(i).get());
        }
        return fragments;
    }

}
