// Stand-in for the trusty signature verification library's signed data, which no registry
// serves: the data's UTF-8 bytes, the Base64 signature decoded, and the signer's certificate.
package ru.ussgroup.security.trusty.utils;

import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Base64;

public class SignedData {

    private final byte[] data;
    private final byte[] signature;
    private final X509Certificate cert;

    public SignedData(String data, String signatureBase64, X509Certificate cert) {
        this.data = data.getBytes(StandardCharsets.UTF_8);
        this.signature = Base64.getMimeDecoder().decode(signatureBase64);
        this.cert = cert;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getSignature() {
        return signature;
    }

    public X509Certificate getCert() {
        return cert;
    }
}
