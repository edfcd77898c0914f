/*
 * Interface for a workflow client that saves opinions during automatic advancement, takes a server
 * URL, and allocates and releases HTTP clients.
 */
package com.dranolor.workflow.client.service;

import java.util.Map;

import org.apache.http.impl.client.CloseableHttpClient;

public interface UserOptClient {

    /**
     * 用于在自动推进流程过程中保存意见
     */
    void saveOptIdeaForAutoSubmit(Map<String, Object> params);

    void setWorkFlowServerUrl(String workFlowServerUrl);

    /**
     * Declares a checked Exception, so every caller must catch or propagate allocation failure.
     */
    CloseableHttpClient allocHttpClient() throws Exception;

    void releaseHttpClient(CloseableHttpClient httpClient);
}
