package pririmex.ElbisSubway;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP GET 요청을 처리하는 헬퍼 클래스
 */
public class HttpClient {

    /**
     * HTTP GET 요청
     * 
     * @param urlString 요청 URL
     * @return JSON 응답 문자열 (실패 시 null)
     */
    public static String httpGet(String urlString) {
        // Any failure (bad URL, connect error, timeout, non-200 status) ends in null, so callers
        // cannot tell the causes apart.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();

            // Connecting and each read of the response are limited to 5 seconds.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod("GET");

            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so a multi-line body comes back joined into one
                    // line.
                    sb.append(line);
                }
                reader.close();

                return sb.toString();
            } else {
                // The error body is read only to drain the stream and is then discarded.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();

                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Also when a read fails: the connection and its stream are closed
            if (connection != null)
                connection.disconnect();
        }
    }
}
