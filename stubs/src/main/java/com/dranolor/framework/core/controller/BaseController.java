/*
 * Stand-in for the maker's framework (not to be had here): the base of the controllers.
 */
package com.dranolor.framework.core.controller;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseController {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    protected Map<String, Object> collectRequestParameters(HttpServletRequest request) {
        Map<String, Object> parameters = new HashMap<>();
        request.getParameterMap().forEach(
                (name, values) -> parameters.put(name, values.length == 1 ? values[0] : values));
        return parameters;
    }
}
