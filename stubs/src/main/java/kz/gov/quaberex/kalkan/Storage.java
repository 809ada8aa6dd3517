// Stand-in for the national crypto provider's key storage types, which no registry serves.
// Only the PKCS12 file store is here; the JDK's PKCS12 KeyStore reads it.
package kz.gov.quaberex.kalkan;

public enum Storage {
    PKCS12;

    public String getName() {
        return name();
    }

    public boolean isToken() {
        return false;
    }
}
