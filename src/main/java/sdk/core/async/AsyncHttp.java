/*
 * Process-wide singleton that sends form POST requests on a three-thread pool through HttpPoster;
 * init must run before post, because while the dispatcher is unset post drops the request and
 * never calls the callback.
 */
package sdk.core.async;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步参数Post工具
 *
 */
public class AsyncHttp {
    private static AsyncHttp instance;
    private PostDispatcher dispatcher;
    private ExecutorService executor;

    public static AsyncHttp getInstance() {
        if (instance == null) {
            instance = new AsyncHttp();
        }
        return instance;
    }

    public void init() {
        executor = Executors.newFixedThreadPool(3);
        dispatcher = new HttpPoster(executor);
    }

    public void post(String url, Map<String, Object> params, HttpCallback callback) {
        if (dispatcher != null) {
            dispatcher.post(url, params, callback);
        }
    }


}
