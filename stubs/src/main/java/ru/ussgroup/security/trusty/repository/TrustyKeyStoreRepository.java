// Stand-in for the trusty signature verification library's trust store, which no registry
// serves: the certificates of a JKS store read from the classpath.
package ru.ussgroup.security.trusty.repository;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrustyKeyStoreRepository {

    private final List<X509Certificate> trustedCertificates = new ArrayList<>();

    public TrustyKeyStoreRepository(String resource) {
        try (InputStream in = TrustyKeyStoreRepository.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalArgumentException("No trust store at " + resource);
            }
            KeyStore store = KeyStore.getInstance("JKS");
            store.load(in, null);
            for (String alias : Collections.list(store.aliases())) {
                trustedCertificates.add((X509Certificate) store.getCertificate(alias));
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<X509Certificate> getTrustedCertificates() {
        return trustedCertificates;
    }
}
