// Stand-in for the trusty signature verification library's OCSP result, which no registry
// serves: a status for each certificate asked.
package ru.ussgroup.security.trusty.ocsp;

import java.security.cert.X509Certificate;
import java.util.Map;

public class TrustyOCSPValidationResult {

    private final Map<X509Certificate, TrustyOCSPStatus> statuses;

    public TrustyOCSPValidationResult(Map<X509Certificate, TrustyOCSPStatus> statuses) {
        this.statuses = statuses;
    }

    public Map<X509Certificate, TrustyOCSPStatus> getStatuses() {
        return statuses;
    }
}
