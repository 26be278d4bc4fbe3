package me.grishka.appkit.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.core.fragments.FragmentImpl;

/**
 * Stands in for the AppKit library's LoaderFragment (no registry serves it), under the short names its users call:
 * a screen with a toolbar over content that it loads. [ax] shows the progress and asks the screen to load ([aq]);
 * [aA] shows the content once loaded ([aX]); [a] shows an error instead. [F] and [G] run on resume and pause.
 */
public abstract class LoaderFragment extends FragmentImpl {

    /** Whether the content has loaded. */
    protected boolean aX;
    /** Whether the screen may be refreshed. */
    protected boolean aZ = true;

    private Toolbar toolbar;
    private View content;
    private ProgressBar progress;
    private TextView error;

    /** Makes the content view. */
    public abstract View d(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** Loads the content; the screen calls aA() once it has. */
    protected abstract void aq();

    public Toolbar getToolbar() {
        return toolbar;
    }

    /** True when the screen sits over another one of its task, so its toolbar goes back. */
    public boolean isNotTaskRoot() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout column = new LinearLayout(inflater.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(inflater.getContext());
        column.addView(toolbar);
        FrameLayout frame = new FrameLayout(inflater.getContext());
        content = d(inflater, frame, savedInstanceState);
        frame.addView(content);
        progress = new ProgressBar(inflater.getContext());
        frame.addView(progress, new FrameLayout.LayoutParams(-2, -2, android.view.Gravity.CENTER));
        error = new TextView(inflater.getContext());
        frame.addView(error, new FrameLayout.LayoutParams(-2, -2, android.view.Gravity.CENTER));
        column.addView(frame, new LinearLayout.LayoutParams(-1, -1));
        show(aX ? content : progress);
        return column;
    }

    private void show(View shown) {
        for (View v : new View[] {content, progress, error}) v.setVisibility(v == shown ? View.VISIBLE : View.GONE);
    }

    /** Starts loading the content. */
    public void ax() {
        if (progress != null) show(progress);
        aq();
    }

    /** The content has loaded: it shows. */
    public void aA() {
        aX = true;
        if (content != null) show(content);
    }

    /** The content could not load: the error's message shows instead. */
    public void a(VKApiExecutionException e) {
        if (error == null) return;
        error.setText(e.getMessage());
        show(error);
    }

    @Override
    public void onResume() {
        super.onResume();
        F();
    }

    @Override
    public void onPause() {
        G();
        super.onPause();
    }

    protected void F() {
    }

    protected void G() {
    }
}
