/*
 * Builds the live screen for the video named by the integer arguments owner_id and video_id.
 * onCreateView makes a LiveView, hands it and both ids to a LivePresenter, and starts the first
 * load. The A_ override releases that presenter's requests before its superclass runs.
 */
package com.dalsaza.lite.live.views.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.core.fragments.BaseFragment;

/** Hosts the live screen of the video of its arguments (owner_id, video_id), opened through a Navigator. */
public class LiveFragment extends BaseFragment {
    public static final String OWNER_ID = "owner_id";
    public static final String VIDEO_ID = "video_id";

    private LivePresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LiveView view = new LiveView(inflater.getContext());
        // Both ids are read with getInt, so an argument missing from the bundle reads as 0.
        presenter = new LivePresenter(view, getArguments().getInt(OWNER_ID), getArguments().getInt(VIDEO_ID));
        presenter.reload();
        return view;
    }

    @Override
    public void A_() {
        presenter.release();
        super.A_();
    }
}
