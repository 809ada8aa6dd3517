/*
 * Posts a SOAP XML string to a URL built from the configured root URL plus a method name and
 * returns the response body as text.
 */
package org.evvanix.kgd.service;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SenderService {

    /**
     * Concatenated directly with the method name, so any path separator must already end this
     * value.
     */
    @Value("${user.config.root-url}")
    private String rootUrl;
    @Autowired
    private OkHttpClient client;

    public String post(String methodName, String xml) throws IOException {
        var mediaType = MediaType.parse("text/xml");
        RequestBody body = RequestBody.create(xml, mediaType);
        var request = new Request.Builder()
                .url(rootUrl + methodName)
                .post(body)
                .addHeader("SOAPAction", "")
                .addHeader("Accept", "application/xml")
                .addHeader("Content-Type", "text/xml;charset=UTF-8")
                .addHeader("User-Agent", "Apache-HttpClient/4.5.5 (Java/16.0.2)")
                .build();
        // Runs synchronously; transport failures throw IOException, but the body is returned
        // whatever the HTTP status, so SOAP faults arrive as text.
        var response = client.newCall(request).execute();
        return response.body().string();
    }

}
