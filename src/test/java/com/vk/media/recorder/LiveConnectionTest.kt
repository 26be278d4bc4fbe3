/*
 * Drives a real loopback socket through ConnectionManager's selector loop with a BaseConnection
 * subclass, then checks the RTSP byte helpers in Utils. The connection first waits to finish
 * connecting, then switches to reading and counts down a latch once a full 200 reply has arrived.
 * It then closes itself when the peer hangs up. The test starts the manager before adding the
 * connection and stops it at the end.
 */
package com.vk.media.recorder

import com.vk.media.recorder.impl.connection.BaseConnection
import com.vk.media.recorder.impl.connection.ConnectionManager
import com.vk.media.recorder.impl.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.SelectionKey
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Live stream network plumbing (C6): the selector loop and the RTSP byte helpers. */
@RunWith(RobolectricTestRunner::class)
class LiveConnectionTest {

    /** Connects, reads an RTSP reply and closes when the peer does. */
    private class RtspReader(private val ch: SocketChannel) : BaseConnection(ch) {
        /**
         * Collects every read in one buffer that is never cleared, so the match always sees the
         * reply from its first byte.
         */
        val buf: ByteBuffer = ByteBuffer.allocate(256)
        val replied = CountDownLatch(1)
        override fun initialOps() = SelectionKey.OP_CONNECT
        override fun handleSelectionKey(key: SelectionKey) {
            if (key.isConnectable) {
                ch.finishConnect()
                // After finishConnect, interest moves to reading only, so connect readiness is not
                // reported again.
                key.interestOps(SelectionKey.OP_READ)
            } else if (key.isReadable) {
                // A read of -1 means the peer closed its end; close() is what isClosed later
                // reports.
                if (ch.read(buf) < 0) { close(); return }
                // Matches on a flipped duplicate so the scan covers bytes 0 up to what has been
                // read, while buf keeps its position for the next read.
                val seen = buf.duplicate().apply { flip() }
                // consumeBytes moves seen past the status prefix; indexOf returns an index from
                // the buffer start (see byteHelpers), so > 0 just means the blank line ending the
                // headers has arrived.
                if (Utils.consumeBytes(seen, "RTSP/1.0 200".toByteArray()) && Utils.indexOf(seen, "\r\n\r\n".toByteArray()) > 0) replied.countDown()
            }
        }
    }

    @Test
    fun loopDeliversReplyAndDropsClosedConnection() {
        // Port 0 lets the system pick a free port, which the client reads back through
        // localAddress.
        val server = ServerSocketChannel.open().bind(InetSocketAddress("127.0.0.1", 0))
        val manager = ConnectionManager()
        manager.start()
        val ch = SocketChannel.open()
        val reader = RtspReader(ch)
        ch.connect(server.localAddress)
        manager.addConnection(reader)
        val peer = server.accept()
        peer.write(ByteBuffer.wrap("RTSP/1.0 200 OK\r\nCSeq: 1\r\n\r\n".toByteArray()))
        // The latch is counted down on the selector thread, so this waits for the loop's read
        // callback.
        assertTrue(reader.replied.await(5, TimeUnit.SECONDS))
        assertFalse(reader.isClosed)
        peer.close()
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to 5 s, because the close happens on the selector thread after it reads end
        // of stream.
        while (!reader.isClosed && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(reader.isClosed)
        manager.stop()
        server.close()
    }

    @Test
    fun byteHelpers() {
        val b = ByteBuffer.wrap("RTSP/1.0 401\r\n".toByteArray())
        assertFalse(Utils.consumeBytes(b, "RTSP/2".toByteArray()))
        // A failed match leaves the position at 0; the successful one next moves it past the
        // 9-byte prefix.
        assertEquals(0, b.position())
        assertTrue(Utils.consumeBytes(b, "RTSP/1.0 ".toByteArray()))
        // 12 counts from the buffer start, not from position 9, since "RTSP/1.0 401" is 12 bytes
        // long.
        assertEquals(12, Utils.indexOf(b, "\r\n".toByteArray()))
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.md5("abc"))
    }
}
