/*
 * Background half of every SDK request. doInBackground builds the form body, POSTs it and reads
 * the whole reply; onPostExecute then hands that string, or null after any exception, to the
 * callback.
 */
package com.game.sdk.cmsnet;

import android.content.Context;
import android.os.AsyncTask;

import com.game.sdk.HttpResultCallBack;
import com.game.sdk.util.Logger;

import org.apache.http.NameValuePair;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

/**
 * Run as executeOnExecutor(executor, context, url, List&lt;NameValuePair&gt;): POSTs the pairs
 * form-encoded, a null value as empty, and hands the reply body, or null when the request fails,
 * to the callback on the main thread.
 */
public class HttpPostTask extends AsyncTask<Object, Void, String> {
    private final HttpResultCallBack callBack;

    public HttpPostTask(Context context, HttpResultCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected String doInBackground(Object... params) {
        try {
            StringBuilder body = new StringBuilder();
            // params[2] must be the List of pairs and params[1] the URL string, or the cast throws
            // and the request ends as null.
            for (NameValuePair pair : (List<NameValuePair>) params[2]) {
                String value = pair.getValue() == null ? "" : pair.getValue();
                // The first pair goes in without a leading &. Example: a=10000 and e=null give
                // a=10000&e=, and a space in a value becomes +.
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(pair.getName(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL((String) params[1]).openConnection();
            // With output enabled, HttpURLConnection sends a POST when the body is written.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token, and an empty body gives "". A status of 400 or more makes
            // getInputStream throw, which ends in the catch.
            Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            String reply = in.hasNext() ? in.next() : "";
            in.close();
            return reply;
        } catch (Exception e) {
            // Every failure, whether a bad URL, a refused connection or an error status, is logged
            // with the URL and returns null, which callers treat as no reply.
            Logger.msg("请求失败：" + params[1] + " " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread, so callbacks may touch dialogs and views.
        callBack.requestResultCallBack(result);
    }
}
