/*
 * Manages a set of selector-registered connections for one background thread. addConnection may be
 * called from any thread; it only adds the connection to the pending list, under that list's lock.
 * processPending moves pending connections into the selector and the connections list.
 * updateConnections calls update on the open ones with the time since setStartTime, and
 * cleanupConnections drops closed ones. The connections list has no lock, and in this class it is
 * touched only by these helpers and by stop after the thread has ended. The manager is single-use:
 * its Thread cannot be started twice, and stop closes the selector.
 */
package com.vk.media.recorder.impl.connection;

import android.os.SystemClock;

import java.io.IOException;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs the live stream's network connections on one selector thread (ConnectionManager$1):
 * connections added from any thread are registered on the loop, updated each round (every 250 ms at
 * most) with the time since the loop started, and dropped once closed.
 */
public class ConnectionManager {
    private final Selector selector;
    private final Thread thread;
    private final List<BaseConnection> pending = new ArrayList<>();
    private final List<BaseConnection> connections = new ArrayList<>();
    private long startTime;

    public ConnectionManager() throws IOException {
        this.selector = Selector.open();
        this.thread = new ConnectionManager$1(this);
    }

    public void start() {
        this.thread.start();
    }

    /** Ends the loop and closes every connection. */
    public void stop() throws InterruptedException {
        // Interrupt and wakeup both break a blocked select, and join waits for the thread to end
        // before its connections are closed here.
        this.thread.interrupt();
        this.selector.wakeup();
        this.thread.join();
        for (BaseConnection connection : this.connections) {
            connection.close();
        }
        this.connections.clear();
        try {
            this.selector.close();
        } catch (IOException ignored) {
        }
    }

    public void addConnection(BaseConnection connection) {
        synchronized (this.pending) {
            this.pending.add(connection);
        }
        // Wakes a blocked select so the new connection is registered on the next round instead of
        // after the current wait ends.
        this.selector.wakeup();
    }

    static void setStartTime(ConnectionManager manager, long startTime) {
        manager.startTime = startTime;
    }

    static Selector getSelector(ConnectionManager manager) {
        return manager.selector;
    }

    /** Registers the connections added since the last round (only the loop thread may register). */
    static void processPending(ConnectionManager manager) throws IOException {
        List<BaseConnection> added;
        synchronized (manager.pending) {
            // Copying and clearing under the lock lets registration run outside it.
            // SelectableChannel.register waits while another thread is inside select on the same
            // selector. If register throws, the rest of the copied connections are neither
            // registered nor back in pending.
            added = new ArrayList<>(manager.pending);
            manager.pending.clear();
        }
        for (BaseConnection connection : added) {
            connection.register(manager.selector);
            manager.connections.add(connection);
        }
    }

    static void updateConnections(ConnectionManager manager) throws IOException {
        // Example: a startTime of 10,000 and an uptime of 12,500 give 2,500 ms; without
        // setStartTime, the raw uptime is passed.
        long now = SystemClock.uptimeMillis() - manager.startTime;
        for (BaseConnection connection : manager.connections) {
            // Closed connections are skipped here and removed later by cleanupConnections.
            if (!connection.isClosed()) {
                connection.update(now);
            }
        }
    }

    static void cleanupConnections(ConnectionManager manager) {
        for (Iterator<BaseConnection> it = manager.connections.iterator(); it.hasNext(); ) {
            // Iterator.remove drops items during the walk without a
            // ConcurrentModificationException.
            if (it.next().isClosed()) {
                it.remove();
            }
        }
    }
}
