/*
 * Sends JSON requests to the server and runs them off the main thread. request and send block and
 * throw, so callers wrap them in run. run executes the job on a shared pool and delivers the
 * result or the failure to the callback on the main thread. Any status of 300 or more becomes an
 * HttpError that carries the status and the body's JSON.
 */
package core.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.epoint.workplatform.dzjy.jnztb.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** JSON over HTTP to the server at the app_server_url setting. */
public class HttpUtil {
    /**
     * Cached pool: a thread for each concurrent job, reused when idle, so no job waits behind
     * another.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    /** Runs job in the background; its result or failure goes to callback, if any, on the main thread. */
    public static <T> void run(Callable<T> job, ResponseCallback<T> callback) {
        // Bound to the main looper, so callbacks land on the main thread whichever thread calls
        // run.
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            Runnable answer;
            try {
                T result = job.call();
                answer = () -> callback.onResponse(result);
            } catch (Exception e) {
                // Other exceptions, such as timeouts or JSON parse errors, become code 0 with
                // their own message.
                HttpError error = e instanceof HttpError ? (HttpError) e : new HttpError(0, e.getMessage(), null);
                answer = () -> callback.onFailure(error.code, error.getMessage(), error.data);
            }
            if (callback != null) {
                main.post(answer);
            }
        });
    }

    /** POSTs params as JSON (GETs when null) to path and answers the JSON body. */
    public static JsonObject request(Context context, String path, JsonObject params) throws IOException {
        return JsonParser.parseString(new String(send(context, path, params), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static byte[] send(Context context, String path, JsonObject params) throws IOException {
        // path is resolved against app_server_url. A base ending /api/ with path contacts gives
        // .../api/contacts; without the trailing slash the last segment is replaced; a full URL as
        // path is used as it is.
        URL url = new URL(new URL(context.getString(R.string.app_server_url)), path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        // With no params nothing is written, so the request stays a GET.
        if (params != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Below 300 the body is read, otherwise the error stream. That stream can be null, which
        // both try-with-resources and the loop check allow.
        try (InputStream in = code < 300 ? connection.getInputStream() : connection.getErrorStream()) {
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        if (code < 300) {
            return body.toByteArray();
        }
        JsonObject data = null;
        try {
            data = JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
        } catch (RuntimeException e) {
            // no JSON, so no message
        }
        // The message comes from the body's message field, else ""; a body that is not a JSON
        // object leaves data null.
        throw new HttpError(code, data != null && data.has("message") ? data.get("message").getAsString() : "", data);
    }

    public static class HttpError extends IOException {
        public final int code;
        public final JsonObject data;

        public HttpError(int code, String message, JsonObject data) {
            // A null message becomes "", so onFailure never gets a null errorMsg from run.
            super(message == null ? "" : message);
            this.code = code;
            this.data = data;
        }
    }
}
