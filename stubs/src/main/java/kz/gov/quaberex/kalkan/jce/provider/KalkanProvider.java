// Stand-in for the national crypto provider, which no registry serves. It registers no
// algorithms of its own: the JDK's PKCS12 and RSA do the work beside it.
package kz.gov.quaberex.kalkan.jce.provider;

import java.security.Provider;

public class KalkanProvider extends Provider {

    public KalkanProvider() {
        super("KALKAN", "1.0", "Stand-in for the national crypto provider");
    }
}
