/*
 * Holds VoipException, a checked exception that carries only a message, so callers must catch or
 * declare it.
 */
package ru.pelraro.voip2;

/**
 * The voip engine's entry class; the video views throw its VoipException when the engine cannot be
 * used (for example its native library is not loaded).
 */
public class Voip2 {
    public static class VoipException extends Exception {
        public VoipException(String message) {
            super(message);
        }
    }
}
