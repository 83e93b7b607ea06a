// Stand-in for the app's HTTP layer (stubs/, see README): how a request ended.
package fr.teltaria.volley.manager;

import com.android.volley.Request;

public class ResultInfo {

    public enum CODE_QUERY {SUCCESS, NETWORK_ERROR, SERVER_ERROR, PARSING_ERROR}

    public final CODE_QUERY codeQuery;
    /**
     * The HTTP status, 0 when no answer came.
     */
    public final int httpCode;
    public final Request.STATUS_RESULT orderResult;

    public ResultInfo(CODE_QUERY codeQuery, int httpCode, Request.STATUS_RESULT orderResult) {
        this.codeQuery = codeQuery;
        this.httpCode = httpCode;
        this.orderResult = orderResult;
    }

    public boolean isSuccess() {
        return codeQuery == CODE_QUERY.SUCCESS;
    }
}
