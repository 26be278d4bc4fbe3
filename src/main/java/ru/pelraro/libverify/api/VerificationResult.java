/*
 * Package-private set of five result values, including a general error and an unknown case.
 */
package ru.pelraro.libverify.api;

enum VerificationResult {
    SUCCESS,
    ATTESTATION_FAILED,
    GP_SERVICE_NOT_AVAILABLE,
    GENERAL_ERROR,
    UNKNOWN
}
