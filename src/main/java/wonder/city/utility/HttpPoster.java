/*
 * Posts a raw byte payload over HTTP and returns the response body as one string. postBytes
 * performs a single request and throws HttpResponseException for any status other than 200.
 * postToAnyHost shuffles the host list and tries up to two hosts. It moves on only after such a
 * status failure and rethrows I/O errors at once.
 */
package wonder.city.utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public class HttpPoster {

    private String tag = getClass().getName();

    /**
     * Used for both the connect and the read timeout, 50 seconds each.
     */
    private int timeoutMs = 50000;

    /**
     * Sent only as the Accept-Charset header; the response reader below uses the platform default
     * charset.
     */
    private String charset = "utf-8";

    private final static int retryCount = 2;

    public String postBytes(String hostUrl, byte[] data) throws IOException, HttpResponseException {
        URL url;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        OutputStream os = null;
        HttpURLConnection connection = null;


        url = new URL(hostUrl);
        connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);

        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Accept-Charset", charset);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        connection.setRequestProperty("Connection", "close");
        // Declares the exact byte count of data, which is written in one piece below.
        connection.setRequestProperty("Content-Length", String.valueOf(data.length));

        try {
            os = connection.getOutputStream();
            os.write(data);
            os.flush();

            int returnCode = connection.getResponseCode();
            // Any code other than 200, including other 2xx codes, is treated as a failure.
            if (returnCode != HttpURLConnection.HTTP_OK) {
                String msg = "HTTP Request is not success, Response code is " + returnCode;
                throw new HttpResponseException(msg);
            }

            is = connection.getInputStream();
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);

            StringBuffer buffer = new StringBuffer();
            String line = null;
            // readLine drops line terminators, so a multi-line body comes back joined without
            // newlines.
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }

            return buffer.toString();
        } finally {
            if (os != null) {
                os.close();
            }
            if (br != null) {
                br.close();
            }
            if (isr != null) {
                isr.close();
            }
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * An empty or null list returns an empty string without any request.
     */
    public String postToAnyHost(List<String> hostUrlList, byte[] data) throws IOException, HttpResponseException {
        if (hostUrlList == null || hostUrlList.isEmpty()) {
            return "";
        }

        // The number of attempts is the smaller of retryCount and the list size: one host gives
        // one try, and five hosts give two.
        int tryCount = retryCount;
        int availableTry = hostUrlList.size();
        if (availableTry < tryCount) {
            tryCount = availableTry;
        }

        // Shuffles the caller's list in place, so its order is changed after the call.
        Collections.shuffle(hostUrlList);
        for (int i = 0; i < tryCount; i++) {
            String url = hostUrlList.get(i);
            try {
                return postBytes(url, data);
            } catch (Exception e) {
                // Only status failures move on to the next host; an IOException such as a timeout
                // propagates and ends the call.
                if (e instanceof HttpResponseException) {
                    continue;
                }

                throw e;
            }
        }

        // Reached when every attempted host returned a non-200 status.
        return "";
    }
}
