/*
 * Stand-in for the maker's framework (not to be had here): the handler's return value becomes the
 * response body.
 */
package com.dranolor.framework.core.controller;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.web.bind.annotation.ResponseBody;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@ResponseBody
public @interface WrapUpResponseBody {
}
