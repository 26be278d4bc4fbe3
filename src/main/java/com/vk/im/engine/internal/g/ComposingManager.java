/*
 * Tracks which members are composing in each peer and publishes begin and end events for them.
 * Batches of peer-to-user-id sets enter through the two start methods under lock. Each entry gets
 * a main-thread timeout, posted with a pooled token, that ends the composing after six seconds
 * unless a newer start replaces it. The lock guards composingByPeer and is taken both by the
 * public methods and by the timeout runnable, and shutdown cancels every pending timeout and
 * blocks further starts.
 */
package com.vk.im.engine.internal.g;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.support.v4.util.Pools;
import android.util.SparseArray;

import com.vk.analytics.eventtracking.VkTracker;
import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.events.OnTypingBeginEvent;
import com.vk.im.engine.events.OnTypingEndEvent;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.typing.ComposingType;
import com.vk.im.engine.models.typing.MsgComposing;
import com.vk.im.engine.utils.collection.IntSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Класс для контроля набора текста собеседниками в диалоге
 * Хранит данные о том кто набирает текст
 * Инициирует генерацию событий о начале/окончании набора текста для diалога
 */
public class ComposingManager {
    /**
     * A member counts as composing for 6000 ms after the latest start for them, and each new start
     * restarts that count.
     */
    private static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(6);
    @NonNull
    private static final Object TAG = ComposingManager.class.getSimpleName();

    @NonNull
    private final ImEnvironment env;

    @NonNull
    private final Object lock;

    /** composings by peer */
    @NonNull
    private final SparseArray<Set<MsgComposing>> composingByPeer;
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps each entry to the token its pending timeout was posted with, so that exactly that
     * runnable can be removed later.
     */
    @NonNull
    private final Map<Entry, Object> tokens = Collections.synchronizedMap(new ArrayMap<Entry, Object>());
    @NonNull
    private final Pools.Pool<Object> tokenPool = new Pools.SynchronizedPool<>(20);
    /**
     * Just for validation: shutdown was reached
     * Need to make sure that another task will not be scheduled
     */
    private volatile boolean isShutdown = false;

    public ComposingManager(@NonNull ImEnvironment env) {
        this.env = env;
        this.lock = new Object();
        this.composingByPeer = new SparseArray<>();
    }

    /**
     * Must run with lock held; both callers take it. The steps run in order: drop any timeout
     * stored under an equal Entry, add the member to the peer's set, post a new timeout, then
     * publish the begin event.
     */
    private void startComposing(int peerId, @NonNull final MsgComposing uc) {
        if (isShutdown) {
            VkTracker.INSTANCE.logException(new IllegalStateException("ComposingManager is already shuted down"));
            return;
        }
        final Entry entry = new Entry(peerId, uc);
        cancelTimeout(entry);

        Set<MsgComposing> set = composingByPeer.get(peerId);
        if (set == null) {
            set = new ArraySet<>();
            composingByPeer.put(peerId, set);
        }

        // contains is true for a member already present, and add is true for a new one. canFire is
        // therefore true in both cases, and the begin event is published on every start, refreshes
        // included.
        final boolean canFire = set.contains(uc) || set.add(uc);
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    stopComposing(peerId, uc);
                }
            }
        };

        final Object token = obtainToken();
        // Posting with the token lets removeCallbacksAndMessages(token) cancel this one runnable
        // without touching other work on the shared main Looper.
        handler.postAtTime(r, token, SystemClock.uptimeMillis() + TIMEOUT_MS);
        tokens.put(entry, token);

        if (canFire) {
            env.publishEvent(this, new OnTypingBeginEvent(TAG, peerId, uc));
        }
    }

    private void cancelTimeout(@NonNull Entry entry) {
        final Object timeoutToken = tokens.get(entry);
        if (timeoutToken == null) {
            return;
        }

        // The token returns to the pool only after its runnable is removed, so a reused token
        // cannot cancel a newer timeout.
        handler.removeCallbacksAndMessages(timeoutToken);
        tokens.remove(entry);
        releaseToken(timeoutToken);
    }

    private void releaseToken(@NonNull Object token) {
        tokenPool.release(token);
    }

    /**
     * Runs under lock from the timeout runnable. The end event fires only if the member was still
     * in the set, and a set emptied here stays in composingByPeer.
     */
    private void stopComposing(int peerId, @NonNull MsgComposing uc) {
        cancelTimeout(new Entry(peerId, uc));

        boolean needFire = false;
        final Set<MsgComposing> set = composingByPeer.get(peerId);
        if (set != null) {
            needFire = set.remove(uc);
        }

        if (needFire) {
            env.publishEvent(this, new OnTypingEndEvent(TAG, peerId, uc));
        }
    }

    @NonNull
    private Object obtainToken() {
        final Object t = tokenPool.acquire();
        return t != null ? t : new Object();
    }

    @NonNull
    public ArrayList<MsgComposing> getComposing(int peerId) {
        synchronized (lock) {
            final ArrayList<MsgComposing> list;
            // Returns a copy, so callers can iterate without holding lock; an unknown peer gives
            // an empty list.
            if (composingByPeer.indexOfKey(peerId) >= 0) {
                list = new ArrayList<>(composingByPeer.get(peerId));
            } else {
                list = new ArrayList<>(0);
            }
            return list;
        }
    }

    public void shutdown() {
        synchronized (lock) {
            // Each pending timeout is removed before its token is released, then both maps are
            // emptied. From then on startComposing logs an IllegalStateException and returns
            // without scheduling anything.
            for (Object timeoutToken : tokens.values()) {
                handler.removeCallbacksAndMessages(timeoutToken);
                releaseToken(timeoutToken);
            }
            tokens.clear();
            composingByPeer.clear();
            isShutdown = true;
        }
    }

    public void startTextComposing(@NonNull SparseArray<IntSet> composing) {
        synchronized (lock) {
            for (int i = 0; i < composing.size(); i++) {
                final int peerId = composing.keyAt(i);
                final IntSet ids = composing.valueAt(i);

                for (int j = 0; j < ids.size(); j++) {
                    final int userId = ids.valueAt(j);
                    final MsgComposing uc = new MsgComposing(new Member(userId), ComposingType.TEXT);
                    startComposing(peerId, uc);
                }
            }
        }
    }

    public void startComposingFor(@NonNull SparseArray<IntSet> composing, @NonNull ComposingType type) {
        synchronized (lock) {
            for (int i = 0; i < composing.size(); i++) {
                final int peerId = composing.keyAt(i);
                final IntSet ids = composing.valueAt(i);

                for (int j = 0; j < ids.size(); j++) {
                    final int userId = ids.valueAt(j);
                    // Unlike startTextComposing, this path creates no entry for the current
                    // member's own id.
                    if (userId == env.getCurrentMember().getId()) {
                        continue;
                    }

                    final MsgComposing uc = new MsgComposing(new Member(userId), type);
                    startComposing(peerId, uc);
                }
            }
        }
    }

    /**
     * @return {@code SparseArray<ArrayList<MsgComposing>>} список Peer's currently composing + возвращаемая копия объекта
     */
    @NonNull
    public SparseArray<List<MsgComposing>> getAllComposing() {
        // Each peer's set is copied into a new list. Peers whose set was emptied by stopComposing
        // still appear, with an empty list.
        synchronized (lock) {
            final SparseArray<List<MsgComposing>> arr = new SparseArray<>();
            for (int i = 0; i < composingByPeer.size(); i++) {
                arr.put(
                        composingByPeer.keyAt(i),
                        new ArrayList<MsgComposing>(composingByPeer.valueAt(i)));
            }
            return arr;
        }
    }
}
