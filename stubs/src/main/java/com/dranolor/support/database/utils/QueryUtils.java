/*
 * Stand-in for the maker's support library (not to be had here): pairs a query with the filter
 * values that its :named parameters ask for.
 */
package com.dranolor.support.database.utils;

import java.util.HashMap;
import java.util.Map;

public class QueryUtils {

    public static QueryAndNamedParams translateQuery(String sql, Map<String, Object> filterMap) {
        Map<String, Object> params = new HashMap<>();
        if (filterMap != null) {
            filterMap.forEach((name, value) -> {
                if (sql.contains(":" + name)) {
                    params.put(name, value);
                }
            });
        }
        return new QueryAndNamedParams(sql, params);
    }
}
