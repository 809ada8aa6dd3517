// Stand-in for the trusty signature verification library's helpers, which no registry serves.
// The JDK's PKCS12 KeyStore, Signature and CertificateFactory do the work.
package ru.ussgroup.security.trusty;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.security.auth.x500.X500PrivateCredential;

public final class TrustyUtils {

    /** The first entry of a PKCS12 file, whose key has the file's password. */
    public static X500PrivateCredential loadCredentialFromFile(String path, String password) {
        try (InputStream in = new FileInputStream(path)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password.toCharArray());
            String alias = store.aliases().nextElement();
            return new X500PrivateCredential((X509Certificate) store.getCertificate(alias),
                    (PrivateKey) store.getKey(alias, password.toCharArray()));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Base64 signature of the data's UTF-8 bytes, in the certificate's signature algorithm. */
    public static String sign(String data, X500PrivateCredential credential) throws GeneralSecurityException {
        Signature signature = Signature.getInstance(credential.getCertificate().getSigAlgName());
        signature.initSign(credential.getPrivateKey());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    public static X509Certificate loadFromString(String base64) throws CertificateParsingException {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (CertificateException e) {
            throw new CertificateParsingException(e);
        }
    }

    public static String toBase64(X509Certificate certificate) throws CertificateEncodingException {
        return Base64.getEncoder().encodeToString(certificate.getEncoded());
    }

    private TrustyUtils() {
    }
}
