package com.xyz.setringtone.jsonListener;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests a URL with the given method on a worker thread and hands the response body, or null
 * when the request fails, to the listener on the main thread.
 */
public class JSONClient extends AsyncTask<String, Void, String> {

    GetJSONListener getJSONListener;
    String method;

    /**
     * params: request parameters; every caller sends none (null).
     */
    public JSONClient(Context context, GetJSONListener listener, String method, JSONObject params) {
        this.getJSONListener = listener;
        this.method = method;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // "get" becomes "GET". A null method throws inside the try, so it also ends as a null
            // result.
            connection.setRequestMethod(method.toUpperCase());
            // HttpURLConnection throws here for error statuses such as 404. Those responses reach
            // the listener as null, not as a body.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response names.
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e("JSONClient", "" + urls[0], e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread. result is null after any failure, so the listener must handle
        // null.
        getJSONListener.onRemoteCallComplete(result);
    }
}
