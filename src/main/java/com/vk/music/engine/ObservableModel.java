/*
 * Subclasses call notifyCallbacks to run one action on each added callback in turn.
 */
package com.vk.music.engine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A model that screens watch: each callback added gets every change that the model reports through
 * notifyCallbacks, on the thread that reports it.
 */
public class ObservableModel<C> {

    /** What to tell one callback. */
    public interface ModelAction<C> {
        void accept(C callback);
    }

    /**
     * Copy-on-write, so a callback may add or remove callbacks during a notification; the loop
     * walks the list as it was when it began.
     */
    private final List<C> callbacks = new CopyOnWriteArrayList<>();

    public void addCallback(C callback) {
        // A callback added twice still hears each change once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(C callback) {
        callbacks.remove(callback);
    }

    protected void notifyCallbacks(ModelAction<C> action) {
        for (C callback : callbacks) {
            action.accept(callback);
        }
    }
}
