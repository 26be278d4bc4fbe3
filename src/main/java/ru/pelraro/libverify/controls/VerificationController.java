/*
 * Holds the State enum the verification listener names; it declares no constants.
 */
package ru.pelraro.libverify.controls;

/**
 * The verification screen controller as its listener names it: the state it reports.
 */
public class VerificationController {
    public enum State {
    }
}
