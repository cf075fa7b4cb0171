/*
 * Checked exception signalling an HTTP response other than 200 OK.
 */
package wonder.city.utility;

public class HttpResponseException extends Exception {

    public HttpResponseException(String msg) {
        super(msg);
    }
}
