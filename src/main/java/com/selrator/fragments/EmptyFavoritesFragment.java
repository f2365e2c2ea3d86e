package com.selrator.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrator.R;

/**
 * Shown by FavoritesActivity in place of the list when no article is saved as a favourite.
 */
public class EmptyFavoritesFragment extends BaseFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_empty_favorites, container, false);
    }
}
