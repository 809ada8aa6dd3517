// Stand-in for the trusty signature verification library's OCSP status, which no registry
// serves. The OCSP stand-in answers GOOD or UNKNOWN only, never 2 (REVOKED).
package ru.ussgroup.security.trusty.ocsp;

public class TrustyOCSPStatus {

    public static final int GOOD = 1;
    public static final int UNKNOWN = 3;

    private final int status;

    public TrustyOCSPStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
