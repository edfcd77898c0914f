/*
 * Stand-in for the maker's framework (not to be had here): runs named-parameter SQL on a DAO's
 * database. Paging is not supported; the callers pass no page.
 */
package com.dranolor.framework.jdbc.dao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.support.JdbcUtils;

public class DatabaseOptUtils {

    public static JSONArray listObjectsByNamedSqlAsJson(JdbcDaoSupport dao, String sql,
                                                        Map<String, Object> params, Object pageDesc) {
        JSONArray rows = new JSONArray();
        for (Map<String, Object> row : new NamedParameterJdbcTemplate(dao.getJdbcTemplate())
                .queryForList(sql, params)) {
            JSONObject obj = new JSONObject();
            row.forEach((column, value) -> obj.put(JdbcUtils.convertUnderscoreNameToPropertyName(column), value));
            rows.add(obj);
        }
        return rows;
    }
}
