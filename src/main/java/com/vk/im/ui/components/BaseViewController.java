/*
 * Wraps one view with create, start, stop and destroy steps that call the subclass hooks.
 */
package com.vk.im.ui.components;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A screen part's view: made by {@link #createView}, then started, stopped and destroyed with its host.
 */
public abstract class BaseViewController
{
    private View view;

    protected abstract View onCreateView(LayoutInflater inflater, ViewGroup viewGroup);

    protected void onStart() {}

    protected void onStop() {}

    protected void onDestroy() {}

    public final View createView(LayoutInflater inflater, ViewGroup viewGroup)
    {
        // Kept so that getView returns it until destroy.
        view = onCreateView(inflater, viewGroup);
        return view;
    }

    public final View getView()
    {
        return view;
    }

    public final void start()
    {
        onStart();
    }

    public final void stop()
    {
        onStop();
    }

    public final void destroy()
    {
        onDestroy();
        // Cleared only after onDestroy, so the hook can still read getView.
        view = null;
    }
}
