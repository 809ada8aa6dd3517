// Stand-in for the trusty signature verification library's verification result, which no
// registry serves.
package ru.ussgroup.security.trusty.utils;

public class VerifiedData {

    private final SignedData signedData;
    private final boolean valid;

    public VerifiedData(SignedData signedData, boolean valid) {
        this.signedData = signedData;
        this.valid = valid;
    }

    public SignedData getSignedData() {
        return signedData;
    }

    public boolean isValid() {
        return valid;
    }
}
