/*
 * Declares the failure reason type, which has no values.
 */
package ru.pelraro.libverify.api;

/**
 * The verification API as its listeners name it: why a verification failed.
 */
public interface VerificationApi {
    enum FailReason {
    }
}
