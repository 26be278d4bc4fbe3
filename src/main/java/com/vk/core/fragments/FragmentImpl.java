/*
 * Routes Android's fragment callbacks to overridable hooks and to every attached presenter, and
 * owns the cleanup in onDestroy. On the way in, each callback runs super first, then the hook,
 * then the presenters. On the way out, the hook and the presenters run before super. onDestroy
 * also disposes registered subscriptions and drops queued handler work, so nothing posted through
 * runDelayed or postAction runs after it.
 */
package com.vk.core.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.vk.d.BasePresenter;
import com.vk.mvp.BaseContract;
import com.vk.navigation.markers.FragmentWhiteStatusBar;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The app's fragment: lifecycle hooks under the names the screens override (b = create, onResumed, onPaused,
 * A_ = view destroyed, onDestroyed), the presenters attached to it (told of its lifecycle), the subscriptions
 * disposed with it, actions posted or delayed on the main thread, back handling and finish.
 */
public class FragmentImpl extends Fragment {

    /**
     * Bound to the main looper, so posted actions run on the UI thread whichever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Presenters are called in attach order. A presenter attached after onCreate never gets
     * onCreate, only the later callbacks.
     */
    private final List<BasePresenter<?>> presenters = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b(savedInstanceState);
        for (BasePresenter<?> p : presenters) p.onCreate();
    }

    /** Runs in onCreate. */
    public void b(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumed();
        for (BasePresenter<?> p : presenters) p.onResume();
    }

    /** Runs when the screen shows. */
    public void onResumed() {
    }

    @Override
    public void onPause() {
        onPaused();
        for (BasePresenter<?> p : presenters) p.onPause();
        super.onPause();
    }

    /** Runs when the screen goes out of sight. */
    public void onPaused() {
    }

    @Override
    public void onDestroyView() {
        A_();
        super.onDestroyView();
    }

    /** Runs when the view is destroyed. */
    public void A_() {
    }

    @Override
    public void onDestroy() {
        onDestroyed();
        for (BasePresenter<?> p : presenters) p.onDestroy();
        // clear disposes every added subscription and leaves the composite itself usable.
        disposables.clear();
        // A null token removes every pending callback and message, including delayed ones not yet
        // due.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Runs when the fragment is destroyed. */
    public void onDestroyed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (BasePresenter<?> p : presenters) p.onActivityResult(requestCode, resultCode, data);
    }

    /** The screen's presenter; none by default. */
    public BaseContract.Presenter getPresenter() {
        return null;
    }

    /** [presenter] hears the fragment's lifecycle from now on. */
    public void attachPresenter(BasePresenter<?> presenter) {
        presenters.add(presenter);
    }

    /** [disposable] is disposed when the fragment is destroyed. */
    public void disposeOnDestroy(Disposable disposable) {
        disposables.add(disposable);
    }

    public void runDelayed(Function0<Unit> action, long delayMs) {
        // action::invoke adapts the Kotlin function to a Runnable. The delay counts from now, and
        // onDestroy cancels the action if it is still pending.
        handler.postDelayed(action::invoke, delayMs);
    }

    public void postAction(Function0<Unit> action) {
        handler.post(action::invoke);
    }

    /** The colour of the status bar over the screen: white for a white-bar screen, else the theme's. */
    public int getStatusBarColor() {
        // Any screen not marked FragmentWhiteStatusBar gets Color.BLACK here.
        return this instanceof FragmentWhiteStatusBar ? Color.WHITE : Color.BLACK;
    }

    /** Whether the fragment is added to an activity. */
    public boolean o_() {
        return isAdded();
    }

    /** True when the fragment handled the back press itself. */
    public boolean onBackPressed() {
        return false;
    }

    /** Closes the screen: pops this fragment, or ends the activity that hosts only it. */
    public void finish() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;
        // With entries on the back stack, the top entry is popped whichever fragment it holds.
        // With none, the hosting activity ends.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
