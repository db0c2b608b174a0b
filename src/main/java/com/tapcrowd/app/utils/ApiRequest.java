/*
 * Sends form-encoded POST requests to the event API, whose base URL is read from the settings
 * row's apiurl on each call. Field names and values are URL-encoded in UTF-8 and joined with
 * ampersands. The reply body is read as UTF-8 text and returned whatever the status; any
 * IOException gives null.
 */
package com.tapcrowd.app.utils;

import android.content.Context;

import com.tapcrowd.app.TCApplication;

import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.auth.UserSettingsDao;

/** Requests to the event API at the settings row's apiurl. */
public final class ApiRequest {

    private ApiRequest() {
    }

    /** Posts the form fields to apiurl + path; the reply, or null when the API can't be reached or sends none. */
    public static String requestJson(String path, List<BasicNameValuePair> params, Context context) {
        StringBuilder form = new StringBuilder();
        for (BasicNameValuePair param : params) {
            // The ampersand goes only between pairs: fields a=1 and b="x y" give "a=1&b=x+y". A
            // null value is sent as the text "null" through String.valueOf.
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getName(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), StandardCharsets.UTF_8));
        }
        try {
            // The path is appended as it is, so apiurl must end where the path begins, for
            // instance with a slash.
            String apiUrl = UserSettingsDao.findByAppId(TCApplication.APP_ID).get("apiurl");
            HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // From status 400 upward the error stream is read, so an error body comes back just
            // like a success; callers check the JSON status themselves.
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                // getErrorStream can be null when the server sends no body; that case gives null.
                return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
