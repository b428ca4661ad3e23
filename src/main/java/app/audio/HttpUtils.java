package app.audio;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpUtils {

    /**
     * Returns the response parsed as a JSON object, or null when the request, the read or the
     * parse fails. A method other than exactly "POST" or "GET" sends nothing and also yields null.
     * The HTTP status is not checked.
     */
    public static JSONObject requestJson(String uri, String method, List<NameValuePair> params) {
        InputStream is = null;
        HttpEntity httpEntity = null;
        DefaultHttpClient httpClient = null;

        // Making HTTP request
        try {

            if ("POST".equals(method)) {

                // Create client Object
                httpClient = new DefaultHttpClient();

                // Create POST request.
                HttpPost httpPost = new HttpPost(uri);

                // Set POST request params.
                // Values are encoded as UTF-8, as GET below encodes them.
                UrlEncodedFormEntity encodedFormEntity = new UrlEncodedFormEntity(params, "utf-8");
                httpPost.setEntity(encodedFormEntity);

                // Execute request and do get the request's response.
                HttpResponse httpResponse = httpClient.execute(httpPost);

                //Get response entity object.
                httpEntity = httpResponse.getEntity();

                //get response Stream.
                is = httpEntity.getContent();

            } else if ("GET".equals(method)) {

                httpClient = new DefaultHttpClient();

                // Append parameters to URL
                String paramString = URLEncodedUtils.format(params, "utf-8");
                // Always adds "?", so uri must not carry a query yet. Params a=1 and b="x y" give
                // "?a=1&b=x+y", and an empty list leaves a bare "?".
                uri += "?" + paramString;

                // create request object.
                HttpGet httpGet = new HttpGet(uri);

                //execute
                HttpResponse httpResponse = httpClient.execute(httpGet);

                //get response.
                httpEntity = httpResponse.getEntity();

                //get stream of the entity.
                is = httpEntity.getContent();
            }

        } catch (Exception e) {
            // A failed request leaves is null, so the read below fails and the method returns
            // null.
            e.printStackTrace();
        }

        String json = "";

        try {
            //configure buffered reader.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8), 8);

            // make data buffer.
            StringBuilder sb = new StringBuilder();

            String line = null;

            // provide parsed data to buffer
            while ((line = reader.readLine()) != null)
                sb.append(line + "\n");

            // close stream.
            is.close();

            // return parsed as string
            json = sb.toString();

        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        } finally {
            // Closes the connection, also when the read above stopped midway.
            if (httpClient != null) httpClient.getConnectionManager().shutdown();
        }

        // parse the response as JSON
        JSONObject result = null;
        try {
            // An empty body or a top-level JSON array fails here, giving null.
            result = new JSONObject(json);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }
        return result;
    }
}
