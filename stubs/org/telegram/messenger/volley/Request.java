// Stand-in for Volley's Request (the HTTP library the Telegram client bundles under this package): one HTTP
// exchange with HttpURLConnection, run by RequestQueue off the main thread; not the real thing.
package org.telegram.messenger.volley;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class Request<T> {

    private final String url;
    private final Response.ErrorListener errorListener;
    /**
     * Volley's own default policy allows one retry; this stub makes a single attempt and uses only
     * the timeout.
     */
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 0, 1f);

    protected Request(String url, Response.ErrorListener errorListener) {
        this.url = url;
        this.errorListener = errorListener;
    }

    public Request<?> setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    /** The body to POST, or null for a GET. */
    protected abstract byte[] getBody();

    protected abstract String getBodyContentType();

    /**
     * Returns the parsed value directly and throws on failure, where Volley's version returns it
     * wrapped in a Response.
     */
    protected abstract T parseNetworkResponse(NetworkResponse response) throws VolleyError;

    protected abstract void deliverResponse(T response);

    /** Runs the exchange on the calling (background) thread; returns the delivery for the main thread. */
    Runnable perform() {
        try {
            final T result = parseNetworkResponse(fetch());
            return new Runnable() {
                @Override
                public void run() {
                    deliverResponse(result);
                }
            };
        } catch (VolleyError e) {
            return deliverError(e);
        } catch (RuntimeException e) {
            return deliverError(new VolleyError(e));
        }
    }

    private Runnable deliverError(final VolleyError error) {
        return new Runnable() {
            @Override
            public void run() {
                if (errorListener != null)
                    errorListener.onErrorResponse(error);
            }
        };
    }

    private NetworkResponse fetch() throws VolleyError {
        try {
            return exchange(retryPolicy.timeoutMs);
        } catch (IOException e) {
            throw new VolleyError(e);
        }
    }

    private NetworkResponse exchange(int timeoutMs) throws IOException, VolleyError {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            // Nothing is cached here, unlike Volley, which caches answers by default.
            connection.setUseCaches(false);
            byte[] body = getBody();
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", getBodyContentType());
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            NetworkResponse response = new NetworkResponse(status,
                    readAll(status >= 400 ? connection.getErrorStream() : connection.getInputStream()));
            if (status == 401 || status == 403)
                throw new AuthFailureError(response);
            // Other non-2xx codes give a plain VolleyError here, where Volley raises subclasses
            // such as ClientError or ServerError.
            if (status < 200 || status > 299)
                throw new VolleyError(response);
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in == null)
            return bytes.toByteArray();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1)
                bytes.write(buffer, 0, n);
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }
}
