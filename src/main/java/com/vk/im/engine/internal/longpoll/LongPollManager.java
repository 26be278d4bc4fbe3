/*
 * Runs at most one background sync thread, guarded by a lock. start creates the thread, launches
 * it at lowest priority and attaches the listener; stop detaches the listener, interrupts the
 * thread and waits for it to end. Calling start twice, or calling stop when not started, throws
 * IllegalStateException.
 */
package com.vk.im.engine.internal.longpoll;

import com.vk.im.engine.ImEnvironment;

public class LongPollManager {
  private final ImEnvironment env;
  private final Object lock;

  private final LongPollManagerEventListener listener;

  private volatile boolean started;
  private volatile ImLongPollSyncThread syncThread;

  public LongPollManager(ImEnvironment env, LongPollManagerEventListener listener) {
    this.env = env;
    this.listener = listener;
    lock = new Object();
    syncThread = null;
    started = false;
  }

  public void start(String timelineHistoryParameter) {
    synchronized (lock) {
      if (started) {
        throw new IllegalStateException("Already started");
      }
      syncThread = new ImLongPollSyncThread(env, timelineHistoryParameter);
      syncThread.setPriority(Thread.MIN_PRIORITY);
      syncThread.setEventListener(listener);
      syncThread.start();
      started = true;
    }
  }

  public boolean isConnected() {
    synchronized (lock) {
      return syncThread != null && syncThread.isConnected();
    }
  }

  public boolean isStarted() {
    return started;
  }

  public void stop() throws InterruptedException {
    synchronized (lock) {
      if (!started) {
        throw new IllegalStateException("Already stopped");
      }
      if (syncThread != null) {
        // The listener is cleared first so a thread that is still finishing delivers no events
        // after stop. join runs while the lock is held, so isConnected blocks until the thread has
        // ended.
        syncThread.setEventListener(null);
        syncThread.interrupt();
        syncThread.join();
        syncThread = null;
      }
      started = false;
    }
  }
}
