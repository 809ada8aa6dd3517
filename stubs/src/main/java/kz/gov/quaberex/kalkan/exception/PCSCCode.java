// Stand-in for the national crypto provider's smart card error codes, which no registry serves.
package kz.gov.quaberex.kalkan.exception;

public enum PCSCCode {
    WRONG_PIN, INVALID_PIN_VALUE, BLOCKED_PIN
}
