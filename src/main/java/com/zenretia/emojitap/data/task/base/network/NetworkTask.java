package com.zenretia.emojitap.data.task.base.network;

import com.zenretia.emojitap.data.task.base.CallbackTask;
import com.zenretia.emojitap.data.task.base.TaskCallback;
import com.zenretia.emojitap.data.task.base.http.response.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A task whose call() fetches getUrl() and hands the response to parseResponse. A fetch that
 * fails goes to onError and gives null.
 */
public abstract class NetworkTask<T> extends CallbackTask<T> {

    public NetworkTask(TaskCallback<T> callback) {
        super(callback);
    }

    protected abstract String getUrl();

    protected abstract T parseResponse(Response response);

    @Override
    public T call() {
        try {
            URLConnection connection = new URL(getUrl()).openConnection();
            // only http(s) has a status; any other url that opens counts as a success
            int code = connection instanceof HttpURLConnection
                    ? ((HttpURLConnection) connection).getResponseCode() : HttpURLConnection.HTTP_OK;
            // Only a 2xx opens the body; 301 / 100 is 3, so a redirect or error gives
            // parseResponse a null stream.
            Response response = new Response(code, code / 100 == 2 ? connection.getInputStream() : null);
            return parseResponse(response);
        } catch (IOException e) {
            // IOException, a malformed URL included, goes to handleException and gives null, so no
            // onSuccess is sent.
            handleException(e);
            return null;
        }
    }
}
