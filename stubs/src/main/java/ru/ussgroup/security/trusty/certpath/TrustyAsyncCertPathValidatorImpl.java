// Stand-in for the trusty signature verification library's asynchronous path check, which no
// registry serves.
package ru.ussgroup.security.trusty.certpath;

import java.security.cert.X509Certificate;
import java.util.concurrent.CompletableFuture;

public class TrustyAsyncCertPathValidatorImpl {

    private final TrustyCertPathValidatorImpl validator;

    public TrustyAsyncCertPathValidatorImpl(TrustyCertPathValidatorImpl validator) {
        this.validator = validator;
    }

    public CompletableFuture<Boolean> validateAsync(X509Certificate certificate) {
        return CompletableFuture.supplyAsync(() -> validator.validate(certificate));
    }
}
