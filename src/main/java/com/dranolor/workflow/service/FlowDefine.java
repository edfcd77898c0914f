/*
 * Read access to flow node definitions, looked up by node id.
 */
package com.dranolor.workflow.service;

import com.dranolor.workflow.po.NodeInfo;

public interface FlowDefine {

    NodeInfo getNodeInfoById(String nodeId);
}
