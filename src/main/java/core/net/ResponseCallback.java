package core.net;

import com.google.gson.JsonObject;

/** The answer to a request, given on the main thread. */
public interface ResponseCallback<T> {
    void onResponse(T object);

    /** errorCode is the HTTP status, or 0 when no answer came; errorMsg is the body's message. */
    void onFailure(int errorCode, String errorMsg, JsonObject errorData);
}
