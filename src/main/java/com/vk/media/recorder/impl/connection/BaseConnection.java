/*
 * Base of a connection driven by a selector. The constructor puts the channel in non-blocking
 * mode. register adds it to a selector with the subclass's initial operations and this object as
 * the key's attachment. close marks it closed, cancels the key and closes the channel. The closed
 * flag is what a manager checks to skip and drop the connection.
 */
package com.vk.media.recorder.impl.connection;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/**
 * One non-blocking connection of the live stream (RTSP control or media). The ConnectionManager's
 * loop registers it and hands it each ready key of its channel.
 */
public abstract class BaseConnection {
    protected final SelectableChannel channel;
    private SelectionKey key;
    private boolean closed;

    protected BaseConnection(SelectableChannel channel) throws IOException {
        this.channel = channel;
        // Selector registration throws IllegalBlockingModeException for a blocking channel, so
        // this must happen before register.
        channel.configureBlocking(false);
    }

    /** The operations to wait for at registration (SelectionKey.OP_*). */
    protected abstract int initialOps();

    /** The channel is ready for the key's ready operations. */
    public abstract void handleSelectionKey(SelectionKey key) throws IOException;

    /** Called each loop round with the milliseconds since the loop started (timeouts, keep-alive). */
    public void update(long uptime) throws IOException {
    }

    void register(Selector selector) throws IOException {
        // Attaching this object lets the loop get the connection back from key.attachment(); the
        // key stays null until this runs.
        this.key = this.channel.register(selector, initialOps(), this);
    }

    protected SelectionKey getKey() {
        return this.key;
    }

    public boolean isClosed() {
        return this.closed;
    }

    public void close() {
        this.closed = true;
        if (this.key != null) {
            this.key.cancel();
        }
        try {
            // A failure to close the channel is swallowed, and closed is already set, so the
            // connection counts as closed either way.
            this.channel.close();
        } catch (IOException ignored) {
        }
    }
}
