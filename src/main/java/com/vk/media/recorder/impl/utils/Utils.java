/*
 * Byte and string helpers: a search for a byte pattern in a ByteBuffer, the MD5 of an ASCII string
 * as lowercase hex, hex formatting of a byte range, and a match-and-advance check on a buffer. The
 * buffer helpers read with absolute gets, so indexOf never moves the position and consumeBytes
 * moves it only on a full match.
 */
package com.vk.media.recorder.impl.utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
    /**
     * Returns the absolute buffer index of the first match, not an offset from the position, or -1
     * if none; with position 4 and a match starting at 6 it returns 6, and an empty pattern
     * matches at the position itself.
     */
    public static int indexOf(ByteBuffer source, byte[] content) {
        for (int idx = source.position(); idx <= source.limit() - content.length; idx++) {
            // Only a whole match counts: none may run past the limit.
            boolean match = true;
            for (int jdx = 0; jdx < content.length; jdx++) {
                if (source.get(jdx + idx) != content[jdx]) {
                    match = false;
                    break;
                }
            }
            if (match) {
                return idx;
            }
        }
        return -1;
    }

    public static String md5(String data) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(data.getBytes("US-ASCII"));
        byte[] digest = messageDigest.digest();
        return toHex(digest, 0, digest.length);
    }

    public static String toHex(byte[] data, int start, int length) {
        if (start >= data.length) {
            return "";
        }
        // The range is clamped to the array: length 10, start 8 and length 5 give 2 bytes, so 4
        // characters.
        if (length > data.length - start) {
            length = data.length - start;
        }
        StringBuilder buf = new StringBuilder(length * 2);
        int end = start + length;
        for (int idx = start; idx < end; idx++) {
            // Formatting a negative byte with %02x yields its unsigned value, so -1 becomes "ff"
            // and each byte gives exactly two characters.
            buf.append(String.format("%02x", data[idx]));
        }
        return buf.toString();
    }

    public static boolean consumeBytes(ByteBuffer source, byte[] content) {
        // Too few remaining bytes fails at once, without reading and without moving the position.
        if (source.limit() - source.position() < content.length) {
            return false;
        }
        boolean match = true;
        for (int idx = 0; idx < content.length; idx++) {
            if (source.get(source.position() + idx) != content[idx]) {
                match = false;
                break;
            }
        }
        if (match) {
            source.position(source.position() + content.length);
            return true;
        }
        return false;
    }
}
