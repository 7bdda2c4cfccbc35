package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * An open HTTP connection; the request is sent when the response is first asked for.
 */
public class WebConnection {
    private final HttpURLConnection connection;

    WebConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public int getResponseCode() throws IOException {
        // The first response call sends the request; later calls report that same response.
        return connection.getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        return connection.getResponseMessage();
    }

    /**
     * The response body; throws for an error status (4xx, 5xx).
     */
    public InputStream openInputStream() throws IOException {
        return connection.getInputStream();
    }

    /**
     * Declared with IOException like the other calls, which callers catch around it.
     */
    public void close() throws IOException {
        // disconnect may close the underlying socket instead of leaving it for reuse; the wrapper
        // keeps no state of its own.
        connection.disconnect();
    }
}
