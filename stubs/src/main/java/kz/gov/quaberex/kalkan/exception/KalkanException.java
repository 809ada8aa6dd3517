// Stand-in for the national crypto provider's exception, which no registry serves: an error
// code with named details, such as "SW" and "RetryCount" for a smart card.
package kz.gov.quaberex.kalkan.exception;

import java.util.Map;

public class KalkanException extends Exception {

    private final PCSCCode errorCode;
    private final Map<String, Object> details;

    public KalkanException(PCSCCode errorCode, Map<String, Object> details) {
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
        this.details = details;
    }

    public PCSCCode getErrorCode() {
        return errorCode;
    }

    public Object get(String key) {
        return details.get(key);
    }
}
