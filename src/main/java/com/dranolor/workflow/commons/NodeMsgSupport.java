/*
 * Declares how workflow notifications go out, as messages or SMS aimed at user codes or at a flow
 * instance id, and how a FlowInfo is delivered; every method may throw WorkflowException.
 */
package com.dranolor.workflow.commons;

import com.dranolor.workflow.po.FlowInfo;

import java.util.Set;

public interface NodeMsgSupport {
    void sendNodeMsg(long nodeInstId, Set<Long> userCodes, String msgContent) throws WorkflowException;

    void sendFlowNodeMsg(long flowInstId, String msgContent) throws WorkflowException;

    void sendNodeSms(Set<Long> userCodes, String smsContext) throws WorkflowException;

    void sendFlowNodeSms(long flowInstId, String smsContext) throws WorkflowException;

    void sendFlowInfo(FlowInfo flowInfo) throws WorkflowException;
}
