// Stand-in for the national crypto provider's key store exception, which no registry serves.
package kz.gov.quaberex.provider.exception;

public class ProviderUtilException extends Exception {

    private final ProviderUtilExceptionCode code;

    /** retryCount, the PIN tries left on a token, is not kept: no caller reads it. */
    public ProviderUtilException(ProviderUtilExceptionCode code, int retryCount, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public ProviderUtilException(ProviderUtilExceptionCode code, String message, Throwable cause) {
        this(code, -1, message, cause);
    }

    public ProviderUtilExceptionCode getCode() {
        return code;
    }
}
