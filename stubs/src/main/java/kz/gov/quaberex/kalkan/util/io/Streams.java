// Stand-in for the national crypto provider's stream helper, which no registry serves.
package kz.gov.quaberex.kalkan.util.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class Streams {

    public static InputStream fromString(String value) {
        return new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8));
    }

    private Streams() {
    }
}
