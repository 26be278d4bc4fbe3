/*
 * Returns Object, so a caller needing a typed value must cast.
 */
package com.dalsaza.lite.functions;

/** A function of no arguments that gives a value. */
public interface F0 {
    Object call();
}
