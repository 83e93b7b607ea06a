// Stand-in for the app's HTTP layer (stubs/, see README): builds and starts a GET whose answer is
// parsed from JSON (Gson) or XML (Simple XML), with an in-memory cache.
package fr.teltaria.volley.manager;

import android.content.Context;
import android.os.SystemClock;

import com.android.volley.Network;
import com.android.volley.Request.STATUS_RESULT;
import com.google.gson.Gson;

import fr.teltaria.volley.parsers.SimpleParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache, by URL: a body younger than cacheTimeToLive answers without a request; past
 * cacheTimeToRefresh it answers as an intermediate result and the network's answer follows. The
 * bean cache keeps the parsed object beside the body, so a reading request skips the parsing.
 */
public class RequestBuilder<T, P> {

    private static class Entry {
        final String body;
        final long time;
        Object bean;

        Entry(String body, long time) {
            this.body = body;
            this.time = time;
        }
    }

    private static final Map<String, Entry> cache = new HashMap<>();

    private final String url;
    private final Map<String, String> headers;
    private int id;
    private Class<T> jsonClass;
    private SimpleParser parser;
    private long timeToLive;
    private long timeToRefresh = -1;
    private boolean beanRead;
    private boolean beanSave;
    private QueryCallback<T, P> callback;

    /**
     * The cache lives in memory, so the stand-in needs nothing from the context.
     */
    public static void init(Context ctx) {
    }

    /**
     * Only GET (method 0) is sent.
     */
    public RequestBuilder(int method, String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public RequestBuilder<T, P> parserJson(Class<T> jsonClass) {
        this.jsonClass = jsonClass;
        return this;
    }

    public RequestBuilder<T, P> parser(SimpleParser parser) {
        this.parser = parser;
        return this;
    }

    public RequestBuilder<T, P> cacheTimeToLive(long ms) {
        this.timeToLive = ms;
        return this;
    }

    public RequestBuilder<T, P> cacheTimeToRefresh(long ms) {
        this.timeToRefresh = ms;
        return this;
    }

    public RequestBuilder<T, P> allowBeanCache(boolean allow) {
        beanRead = allow;
        beanSave = allow;
        return this;
    }

    public RequestBuilder<T, P> allowBeanCacheSavingOnly() {
        beanRead = false;
        beanSave = true;
        return this;
    }

    public RequestBuilder<T, P> callback(QueryCallback<T, P> callback) {
        this.callback = callback;
        return this;
    }

    public RequestBuilder<T, P> id(int id) {
        this.id = id;
        return this;
    }

    public void start() {
        final Entry entry;
        synchronized (cache) {
            entry = cache.get(url);
        }
        long age = entry == null ? Long.MAX_VALUE : SystemClock.elapsedRealtime() - entry.time;
        if (age >= timeToLive) {
            fetch(STATUS_RESULT.single);
            return;
        }
        final boolean refresh = age >= (timeToRefresh < 0 ? timeToLive : timeToRefresh);
        Network.execute(() -> {
            Object result = beanRead && entry.bean != null ? entry.bean : parseOrNull(entry.body);
            return deliver(ResultInfo.CODE_QUERY.SUCCESS, 200, refresh ? STATUS_RESULT.intermediate : STATUS_RESULT.single, result);
        });
        if (refresh)
            fetch(STATUS_RESULT.afterIntermediate);
    }

    private void fetch(final STATUS_RESULT order) {
        Network.execute(() -> {
            String body;
            try {
                body = new String(Network.get(url, headers), StandardCharsets.UTF_8);
            } catch (Network.HttpError e) {
                return deliver(ResultInfo.CODE_QUERY.SERVER_ERROR, e.code, order, null);
            } catch (IOException e) {
                return deliver(ResultInfo.CODE_QUERY.NETWORK_ERROR, 0, order, null);
            }
            Object result = parseOrNull(body);
            if (result == null)
                return deliver(ResultInfo.CODE_QUERY.PARSING_ERROR, 200, order, null);
            Entry entry = new Entry(body, SystemClock.elapsedRealtime());
            entry.bean = beanSave ? result : null;
            synchronized (cache) {
                cache.put(url, entry);
            }
            return deliver(ResultInfo.CODE_QUERY.SUCCESS, 200, order, result);
        });
    }

    private Object parseOrNull(String body) {
        try {
            return parser != null ? parser.parse(body) : new Gson().fromJson(body, jsonClass);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private Runnable deliver(ResultInfo.CODE_QUERY code, int httpCode, STATUS_RESULT order, Object result) {
        final ResultInfo info = new ResultInfo(code, httpCode, order);
        return () -> {
            if (callback != null)
                callback.onQueryFinished(id, info, (T) result, null);
        };
    }
}
