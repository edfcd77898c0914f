/*
 * Stand-in for the maker's support library (not to be had here): a query with its named parameters.
 */
package com.dranolor.support.database.utils;

import java.util.Map;

public class QueryAndNamedParams {

    private final String query;
    private final Map<String, Object> params;

    public QueryAndNamedParams(String query, Map<String, Object> params) {
        this.query = query;
        this.params = params;
    }

    public String getQuery() {
        return query;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
