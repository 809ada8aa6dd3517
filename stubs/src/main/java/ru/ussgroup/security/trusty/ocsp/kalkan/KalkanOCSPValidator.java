// Stand-in for the national OCSP responder and its client in the trusty signature verification
// library, neither of which can be had here. It contacts no address: the responder's URL and IP
// are taken and never called. It answers from the certificate and the trust store: GOOD when
// the certificate is within its validity and issued by a certificate in the store, else UNKNOWN.
package ru.ussgroup.security.trusty.ocsp.kalkan;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import ru.ussgroup.security.trusty.ocsp.TrustyOCSPStatus;
import ru.ussgroup.security.trusty.ocsp.TrustyOCSPValidationResult;
import ru.ussgroup.security.trusty.repository.TrustyKeyStoreRepository;

public class KalkanOCSPValidator {

    private final TrustyKeyStoreRepository repository;

    public KalkanOCSPValidator(String ocspUrl, String ocspIp, TrustyKeyStoreRepository repository) {
        this.repository = repository;
    }

    public CompletableFuture<TrustyOCSPValidationResult> validateAsync(Set<X509Certificate> certificates) {
        return CompletableFuture.supplyAsync(() -> {
            Map<X509Certificate, TrustyOCSPStatus> statuses = new HashMap<>();
            certificates.forEach(certificate -> statuses.put(certificate,
                    new TrustyOCSPStatus(isGood(certificate) ? TrustyOCSPStatus.GOOD : TrustyOCSPStatus.UNKNOWN)));
            return new TrustyOCSPValidationResult(statuses);
        });
    }

    private boolean isGood(X509Certificate certificate) {
        try {
            certificate.checkValidity();
        } catch (GeneralSecurityException e) {
            return false;
        }
        return repository.getTrustedCertificates().stream().anyMatch(issuer -> issues(issuer, certificate));
    }

    private static boolean issues(X509Certificate issuer, X509Certificate certificate) {
        try {
            certificate.verify(issuer.getPublicKey());
            return issuer.getSubjectX500Principal().equals(certificate.getIssuerX500Principal());
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
