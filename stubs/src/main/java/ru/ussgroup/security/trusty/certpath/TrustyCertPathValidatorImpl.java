// Stand-in for the trusty signature verification library's certificate path check, which no
// registry serves: the JDK's PKIX validator, with every certificate of the trust store as an
// anchor and revocation checking off.
package ru.ussgroup.security.trusty.certpath;

import java.security.GeneralSecurityException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ru.ussgroup.security.trusty.repository.TrustyKeyStoreRepository;

public class TrustyCertPathValidatorImpl {

    private final TrustyKeyStoreRepository repository;

    public TrustyCertPathValidatorImpl(TrustyKeyStoreRepository repository) {
        this.repository = repository;
    }

    public boolean validate(X509Certificate certificate) {
        try {
            Set<TrustAnchor> anchors = repository.getTrustedCertificates().stream()
                    .map(trusted -> new TrustAnchor(trusted, null)).collect(Collectors.toSet());
            PKIXParameters parameters = new PKIXParameters(anchors);
            parameters.setRevocationEnabled(false);
            CertPathValidator.getInstance("PKIX").validate(
                    CertificateFactory.getInstance("X.509").generateCertPath(List.of(certificate)), parameters);
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
