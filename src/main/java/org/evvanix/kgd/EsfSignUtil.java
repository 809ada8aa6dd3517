/*
 * Static, stateless helpers for signing with a key read from a key store. getKeyStore opens the
 * store from a token string or a file and turns PIN failures into ProviderUtilException.
 * loadCredentialFromStream builds on it and takes the first alias's certificate and private key.
 * sign runs the certificate's signature algorithm over raw bytes, while XML signing is handed
 * straight to DocumentSigner.
 */
package org.evvanix.kgd;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Enumeration;

import javax.security.auth.x500.X500PrivateCredential;

import kz.gov.quaberex.kalkan.Storage;
import kz.gov.quaberex.kalkan.exception.KalkanException;
import kz.gov.quaberex.kalkan.exception.PCSCCode;
import kz.gov.quaberex.kalkan.util.io.Streams;
import kz.gov.quaberex.provider.exception.ProviderUtilException;
import kz.gov.quaberex.provider.exception.ProviderUtilExceptionCode;

import org.evvanix.kgd.localservice.DocumentSigner;
import org.evvanix.kgd.localservice.DocumentXmlSignatureRequest;
import org.evvanix.kgd.localservice.DocumentXmlSignatureResponse;

public final class EsfSignUtil {

    /**
     * Only the first alias in the store is used, and null is returned when the store has none. The
     * same password opens the store and unlocks the key. Every failure, a wrong password included,
     * comes back wrapped in RuntimeException.
     */
    public static X500PrivateCredential loadCredentialFromStream(Storage storage, String container, String password) {
        try {
            KeyStore keyStore = getKeyStore(storage, container, password.toCharArray());
            Enumeration<String> aliases = keyStore.aliases();
            if (!aliases.hasMoreElements()) {
                return null;
            }
            String alias = aliases.nextElement();
            return new X500PrivateCredential(
                    (X509Certificate) keyStore.getCertificate(alias),
                    (PrivateKey) keyStore.getKey(alias, password.toCharArray())
            );
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns DocumentSigner's response unchanged, built from the request's XML, certificate path
     * and PIN.
     */
    public static DocumentXmlSignatureResponse generateDocumentXmlSignature(DocumentXmlSignatureRequest request) {
        return DocumentSigner.signatureXmlResponse(
                request.getSignableXmlData(),
                request.getCertificatePath(),
                request.getCertificatePin()
        );
    }

    private static String signature(byte[] documentBody, X500PrivateCredential credential) throws SignatureException {
        return Base64.getEncoder().encodeToString(sign(documentBody, credential));
    }

    public static byte[] sign(final byte[] data,  final X500PrivateCredential privateCredential) throws SignatureException {
        try {
            // The algorithm name is read from the certificate's own signature. A private key that
            // does not fit that algorithm fails in initSign.
            final Signature signature = Signature.getInstance(privateCredential.getCertificate().getSigAlgName());
            signature.initSign(privateCredential.getPrivateKey());
            signature.update(data);
            return signature.sign();
        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static String toBase64(X509Certificate certificate) throws CertificateEncodingException {
        return new String(Base64.getEncoder().encode(certificate.getEncoded()));
    }

    public static KeyStore getKeyStore(
            Storage storage,
            String container,
            char[] password) throws KeyStoreException, ProviderUtilException, IOException, NoSuchAlgorithmException, CertificateException {
        // The storage's name is used as the key-store type, so a provider for that type must
        // already be registered.
        KeyStore store = KeyStore.getInstance(storage.getName());
        try {
            loadKeyStore(storage, container, store, password);
            return store;
        } catch (IOException e) {
            String msg = "Неверный пароль.";
            if (e.getMessage().contains("password"))
                throw new ProviderUtilException(ProviderUtilExceptionCode.WRONG_KEYSTORE_PASSWORD, -1, msg, e);
            if (e.getCause() instanceof KalkanException) {
                KalkanException ke = (KalkanException) e.getCause();
                if (ke.getErrorCode().equals(PCSCCode.WRONG_PIN) || ke.getErrorCode().equals(PCSCCode.INVALID_PIN_VALUE)) {
                    Object sw = ke.get("SW");
                    if (sw != null)
                        msg += " Код: " + sw;
                    Object o = ke.get("RetryCount");
                    if (o != null)
                        throw new ProviderUtilException(ProviderUtilExceptionCode.WRONG_KEYSTORE_PASSWORD, (Integer) o, msg, ke);
                    throw new ProviderUtilException(ProviderUtilExceptionCode.WRONG_KEYSTORE_PASSWORD, -1, msg, ke);
                }
                if (ke.getErrorCode().equals(PCSCCode.BLOCKED_PIN))
                    throw new ProviderUtilException(ProviderUtilExceptionCode.BLOCKED_KEYSTORE_PASSWORD, "Пароль заблокирован.", ke);
            }
            throw e;
        }
    }

    private static void loadKeyStore(
            Storage storage,
            String container,
            KeyStore keyStore,
            char[] password) throws NoSuchAlgorithmException, IOException, CertificateException {
        // For token storage the container string itself is the load stream. For other storage a
        // non-null container is a file path, closed after loading. A null container loads with no
        // stream or password.
        if (storage.isToken()) {
            keyStore.load(Streams.fromString(container), password);
        } else if (container == null) {
            keyStore.load(null);
        } else {
            try (FileInputStream inputStream = new FileInputStream(container)) {
                keyStore.load(inputStream, password);
            }
        }
    }

    /**
     * Throws even when reached by reflection, so no instance ever exists.
     */
    private EsfSignUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
