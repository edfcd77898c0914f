/*
 * Loads a flow instance together with its node instances.
 */
package com.dranolor.workflow.service;

import com.dranolor.workflow.po.FlowInstance;

public interface FlowManager {

    /**
     * 流程实例及其节点实例，不存在时为 null
     */
    FlowInstance getFlowInstance(String flowInstId);
}
