/*
 * A single-method callback, usable as a lambda, run for its effect.
 */
package com.dalsaza.lite.functions;

/** An action of no arguments. */
public interface VoidF {
    void invoke();
}
