/*
 * Stand-in for the maker's framework (not to be had here): writes the JSON bodies the controller sends.
 */
package com.dranolor.framework.common;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.servlet.http.HttpServletResponse;

public class JsonResultUtils {

    public static void writeSingleDataJson(Object data, HttpServletResponse response) {
        JSONObject json = new JSONObject(true);
        json.put("code", 0);
        json.put("message", "OK");
        json.put("data", data);
        write(json, response);
    }

    public static void writeErrorMessageJson(String message, HttpServletResponse response) {
        JSONObject json = new JSONObject(true);
        json.put("code", 500);
        json.put("message", message);
        write(json, response);
    }

    private static void write(JSONObject json, HttpServletResponse response) {
        response.setContentType("application/json;charset=UTF-8");
        try {
            response.getWriter().write(json.toJSONString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
