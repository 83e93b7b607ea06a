// Stand-in for the app's HTTP layer (stubs/, see README): hears the result of a RequestBuilder.
package fr.teltaria.volley.manager;

public interface QueryCallback<T, P> {

    /**
     * On the main thread, with the request's id; result is null when the request failed.
     */
    void onQueryFinished(int idQuery, ResultInfo queryInfo, T result, P progression);
}
