/*
 * Dispatches each POST as a task on the supplied executor, running HttpPostTask and reporting to
 * the callback from the worker thread rather than the caller's thread.
 */
package sdk.core.async;

import sdk.core.async.http.HttpPostTask;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public class HttpPoster implements PostDispatcher {
    private ExecutorService executor;

    private boolean running;

    public HttpPoster(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void post(final String url, final Map<String, Object> params, final HttpCallback callback) {
        running = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A null result, which comes from any error or non-200 response, maps to
                // onFailure; with a null callback the result is discarded.
                String result = new HttpPostTask(url, params).execute();
                running = false;
                if (callback != null) {
                    if (result != null) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure();
                    }
                }
            }
        });
    }


}
