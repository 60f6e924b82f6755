package com.cyralin.eastfirst.business.favorite.view.fragment;

import android.support.v4.app.Fragment;

import com.cyralin.eastfirst.business.favorite.presenter.FavoritePresenter;

/**
 * The favourite picture albums; listed, opened and edited as the favourite articles are.
 */
public class FavoriteImageFragment extends FavoriteNewsFragment {

    public static Fragment newInstance() {
        return new FavoriteImageFragment();
    }

    @Override
    protected int getKind() {
        return FavoritePresenter.KIND_IMAGE;
    }
}
