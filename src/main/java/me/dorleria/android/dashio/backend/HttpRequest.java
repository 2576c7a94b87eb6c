package me.dorleria.android.dashio.backend;

import java.io.File;
import java.io.IOException;

/**
 * Thin wrapper over com.github.kevinsawicki.http.HttpRequest with the calls the app makes. Every
 * failure surfaces as this class's HttpRequestException.
 */
public class HttpRequest {

    /**
     * An I/O failure of a request; getCause() holds the IOException.
     */
    public static class HttpRequestException extends RuntimeException {

        public HttpRequestException(IOException cause) {
            super(cause);
        }
    }

    private final com.github.kevinsawicki.http.HttpRequest request;

    private HttpRequest(com.github.kevinsawicki.http.HttpRequest request) {
        this.request = request;
    }

    /**
     * Starts a GET request to the given URL.
     */
    public static HttpRequest get(CharSequence url) throws HttpRequestException {
        try {
            return new HttpRequest(com.github.kevinsawicki.http.HttpRequest.get(url));
        } catch (com.github.kevinsawicki.http.HttpRequest.HttpRequestException e) {
            throw new HttpRequestException(e.getCause());
        }
    }

    /**
     * True for a 200 response. Sends the request if it has not been sent yet.
     */
    public boolean ok() throws HttpRequestException {
        try {
            return request.ok();
        } catch (com.github.kevinsawicki.http.HttpRequest.HttpRequestException e) {
            throw new HttpRequestException(e.getCause());
        }
    }

    /**
     * Writes the response body to file.
     */
    public HttpRequest receive(File file) throws HttpRequestException {
        try {
            request.receive(file);
            return this;
        } catch (com.github.kevinsawicki.http.HttpRequest.HttpRequestException e) {
            throw new HttpRequestException(e.getCause());
        }
    }
}
