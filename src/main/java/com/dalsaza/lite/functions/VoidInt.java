/*
 * A single-method callback, usable as a lambda, receiving one int.
 */
package com.dalsaza.lite.functions;

/** An action taking one int. */
public interface VoidInt {
    void invoke(int i);
}
