// Stand-in for the trusty signature verification library's certificate check, which no
// registry serves: the certificate chains to the trust store and its OCSP status is GOOD.
package ru.ussgroup.security.trusty;

import java.security.cert.X509Certificate;
import java.util.Set;

import ru.ussgroup.security.trusty.certpath.TrustyAsyncCertPathValidatorImpl;
import ru.ussgroup.security.trusty.ocsp.TrustyOCSPStatus;
import ru.ussgroup.security.trusty.ocsp.kalkan.KalkanOCSPValidator;

public class TrustyCertificateValidator {

    private final TrustyAsyncCertPathValidatorImpl certPathValidator;
    private final KalkanOCSPValidator ocspValidator;

    public TrustyCertificateValidator(TrustyAsyncCertPathValidatorImpl certPathValidator, KalkanOCSPValidator ocspValidator) {
        this.certPathValidator = certPathValidator;
        this.ocspValidator = ocspValidator;
    }

    public boolean isValid(X509Certificate certificate) {
        return certPathValidator.validateAsync(certificate).join()
                && ocspValidator.validateAsync(Set.of(certificate)).join().getStatuses().get(certificate).getStatus() == TrustyOCSPStatus.GOOD;
    }
}
