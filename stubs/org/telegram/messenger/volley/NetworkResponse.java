// Stand-in for Volley's NetworkResponse (the HTTP library the Telegram client bundles under this package):
// an HTTP answer's status code and body; not the real thing.
package org.telegram.messenger.volley;

public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;

    public NetworkResponse(int statusCode, byte[] data) {
        this.statusCode = statusCode;
        this.data = data;
    }
}
