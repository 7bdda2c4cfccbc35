package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens connections by URL; here only HTTP and HTTPS.
 */
public class ConnectorUtil {
    /**
     * The mode is the access asked for: 1 read, 2 write, 3 both. Reading is allowed only when the
     * mode has bit 1. The request is a GET.
     */
    public static WebConnection open(String url, int mode) throws IOException {
        // A URL that does not open an HttpURLConnection (file:, for example) fails with
        // ClassCastException.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Only bit 1 sets anything: mode 2 gives a connection with input off.
        connection.setDoInput((mode & 1) != 0);
        return new WebConnection(connection);
    }
}
