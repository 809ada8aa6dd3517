// Stand-in for the national crypto provider's error codes, which no registry serves.
package kz.gov.quaberex.provider.exception;

public enum ProviderUtilExceptionCode {
    WRONG_KEYSTORE_PASSWORD, BLOCKED_KEYSTORE_PASSWORD
}
