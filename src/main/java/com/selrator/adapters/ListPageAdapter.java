package com.selrator.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Pager adapter over a list of items, one page per item. Subclasses inflate and bind each page;
 * the pages currently in the pager are kept in boundViews by position.
 */
public abstract class ListPageAdapter extends PagerAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<Object> items;
    protected SparseArray<View> boundViews = new SparseArray<View>();

    /**
     * The items are copied, so later changes go through items or addAll.
     */
    public ListPageAdapter(Context context, List<?> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<Object>(items);
    }

    protected abstract View inflateViewForPosition(int position);

    public abstract void initView(View v, Object item, int position);

    /**
     * Called after the page at position has left the pager.
     */
    protected void onItemDestroyed(View v, int position) {
        boundViews.remove(position);
    }

    /**
     * Appends without notifying; callers call notifyDataSetChanged.
     */
    public void addAll(Collection<?> newItems) {
        items.addAll(newItems);
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflateViewForPosition(position);
        initView(view, getItem(position), position);
        container.addView(view);
        boundViews.put(position, view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        onItemDestroyed(view, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
