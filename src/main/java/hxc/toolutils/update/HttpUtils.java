/*
 * Fetches a URL with an HTTP GET and returns the response body as one string, or null if any step
 * throws. The reader, stream and connection are each closed in finally, whether the read worked or
 * not.
 */
package hxc.toolutils.update;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * Lines are joined with their line breaks dropped, since readLine strips them: a body of
     * "a\nb" comes back as "ab".
     */
    public static String get(String serverUrl) {
        String result = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedReader br = null;
        try {
            URL url = new URL(serverUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            is = conn.getInputStream();
            br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null)
                sb.append(line);
            result = sb.toString();
        } catch (Exception e) {

            // Any failure, including a bad URL or an unreachable host, leaves result null.
            Log.e("UpdateChecker", "http post error");
        } finally {
            // The reader is closed before the stream it wraps, and the connection is released
            // last.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {

                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {

                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }
}
