/*
 * Builds one AsyncTask per call. The task opens an HTTP connection to Const.API_HOST followed by
 * the method path, reads the whole reply as UTF-8 text and hands it back on the main thread. A
 * null body makes the request a GET and a non-null body makes it a JSON POST, so the two public
 * entry points differ only in what they pass as body. Any exception from the background step is
 * kept in the task's error field. onPostExecute reads that field afterwards to choose which of the
 * listener's two callbacks to call.
 */
package com.zalvaren.backend;

import android.content.Context;
import android.os.AsyncTask;

import com.zalvaren.listener.DataResponseListener;
import com.zalvaren.utils.Const;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends requests to Const.API_HOST + method off the main thread. The reply body goes to
 * onResponse; an error goes to onFailure with the exception's simple class name.
 */
public class WebInterface {

    public static void doGetRequest(String method, Context context, DataResponseListener listener) {
        new RequestTask(method, null, listener).execute();
    }

    public static void doPostRequest(String method, String body, Context context, DataResponseListener listener) {
        new RequestTask(method, body, listener).execute();
    }

    private static class RequestTask extends AsyncTask<Void, Void, String> {

        private final String method;
        private final String body;
        private final DataResponseListener listener;
        /**
         * Set in doInBackground when any step throws; a non-null value makes onPostExecute report
         * failure, and the result it receives is then null.
         */
        private Exception error;

        RequestTask(String method, String body, DataResponseListener listener) {
            this.method = method;
            this.body = body;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                // Search text may hold spaces, which a URL can't carry as they are.
                connection = (HttpURLConnection) new URL(Const.API_HOST + method.replace(" ", "%20")).openConnection();
                // Both limits are in milliseconds, so connecting and each read wait at most 30
                // seconds before throwing into the catch below.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                if (body != null) {
                    connection.setRequestMethod("POST");
                    // setDoOutput must come before getOutputStream; writing the body there is what
                    // sends it, and the reply is then read from the same connection.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies in 8192-byte chunks until read returns -1 at end of stream, so the whole
                // reply is collected before decoding and multi-byte UTF-8 characters are never
                // split across chunks.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, n);
                }
                in.close();
                return reply.toString("UTF-8");
            } catch (Exception e) {
                error = e;
                // An HTTP error status makes getInputStream throw, so that case also ends here
                // rather than in onResponse.
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (error != null) {
                // A refused connection, for example, passes "ConnectException" as the first
                // argument.
                listener.onFailure(error.getClass().getSimpleName(), error);
            } else {
                listener.onResponse(result);
            }
        }
    }
}
