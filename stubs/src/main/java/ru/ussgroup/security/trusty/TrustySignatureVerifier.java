// Stand-in for the trusty signature verification library's verifier, which no registry serves:
// valid when the signature checks out with the certificate's key and the certificate is valid.
package ru.ussgroup.security.trusty;

import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.List;
import java.util.stream.Collectors;

import ru.ussgroup.security.trusty.utils.SignedData;
import ru.ussgroup.security.trusty.utils.VerifiedData;

public class TrustySignatureVerifier {

    private final TrustyCertificateValidator certificateValidator;

    public TrustySignatureVerifier(TrustyCertificateValidator certificateValidator) {
        this.certificateValidator = certificateValidator;
    }

    public List<VerifiedData> verify(List<SignedData> signedDataList) {
        return signedDataList.stream()
                .map(signedData -> new VerifiedData(signedData, signatureMatches(signedData) && certificateValidator.isValid(signedData.getCert())))
                .collect(Collectors.toList());
    }

    private static boolean signatureMatches(SignedData signedData) {
        try {
            Signature signature = Signature.getInstance(signedData.getCert().getSigAlgName());
            signature.initVerify(signedData.getCert());
            signature.update(signedData.getData());
            return signature.verify(signedData.getSignature());
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
