/*
 * Sends one blocking HTTPS POST and returns the response body, or null on failure. The
 * ContentValues are flattened into key=value pairs joined by ampersands and written as a UTF-8
 * request body. A 200 response is read line by line and concatenated; any other status, a
 * malformed URL or an I/O error yields null. Android forbids network calls on the main thread, so
 * callers run it in the background, as AppInfoFetchTask does.
 */
package com.evmelio.face.mixo.network;

import android.content.ContentValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpPostClient {

    public String post(String url, ContentValues values) {
        // Starts empty, so a 200 response with no body returns an empty string rather than null.
        String data = "";

        StringBuffer buffer = new StringBuffer();
        if (values == null) {
            // Null values produce an empty request body.
            buffer.append("");
        }
        else {
            boolean needAmp = false;
            // Keys and values are appended as they are, and each value is converted with toString.
            for(Map.Entry<String, Object> v : values.valueSet()) {
                String key = v.getKey();
                String value = v.getValue().toString();
                if (needAmp) {
                    buffer.append("&");
                }
                buffer.append(key);
                buffer.append("=");
                buffer.append(value);

                // needAmp becomes true after the first entry whenever there are at least two
                // entries; for example, three entries give a=1&b=2&c=3. With one entry it stays
                // false and no separator is written.
                if (!needAmp) {
                    if (values.size() >= 2) {
                        needAmp = true;
                    }
                }
            }
        }

        HttpsURLConnection conn = null;
        try {
            URL serverURL = new URL(url);

            // The cast requires the URL to use https.
            conn = (HttpsURLConnection) serverURL.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setRequestProperty("Context_Type", "application/x-www-form-urlencoded;cahrset=UTF-8");

            String query = buffer.toString();
            OutputStream os = conn.getOutputStream();
            os.write(query.getBytes("UTF-8"));
            os.flush();
            os.close();

            BufferedReader reader = null;

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line = null;

                while((line = reader.readLine()) != null) {
                    // Lines are joined with no separator, because readLine strips line
                    // terminators.
                    data += line;
                }
            }
            else {
                return null;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        finally {
            // Runs on every exit path, including the early null returns.
            if (conn != null)
                conn.disconnect();
        }
        return data;
    }
}
