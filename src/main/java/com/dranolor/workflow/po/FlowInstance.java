/*
 * Row object for WF_FLOW_INSTANCE, filled by BeanPropertyRowMapper through its setters. It also
 * holds a node-instance list that no query maps and that FlowManagerImpl sets separately.
 */
package com.dranolor.workflow.po;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程实例 WF_FLOW_INSTANCE
 */
public class FlowInstance {

    private String flowInstId;
    private String flowCode;
    private String flowOptTag;
    /**
     * The states used in this code are N and C; dealInComeToDispatchDoc sets C when running is
     * false.
     */
    private String instState;
    private String userCode;
    private String unitCode;
    /**
     * Starts empty, so callers can iterate it even when the flow was loaded without its nodes. In
     * that case changeFlow updates only the flow row.
     */
    private List<NodeInstance> flowNodeInstances = new ArrayList<>();

    public String getFlowInstId() {
        return flowInstId;
    }

    public void setFlowInstId(String flowInstId) {
        this.flowInstId = flowInstId;
    }

    public String getFlowCode() {
        return flowCode;
    }

    public void setFlowCode(String flowCode) {
        this.flowCode = flowCode;
    }

    public String getFlowOptTag() {
        return flowOptTag;
    }

    public void setFlowOptTag(String flowOptTag) {
        this.flowOptTag = flowOptTag;
    }

    public String getInstState() {
        return instState;
    }

    public void setInstState(String instState) {
        this.instState = instState;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public List<NodeInstance> getFlowNodeInstances() {
        return flowNodeInstances;
    }

    /**
     * Replaces the list reference as given; FlowManagerImpl passes the list it read from
     * NodeInstanceDao.
     */
    public void setFlowNodeInstances(List<NodeInstance> flowNodeInstances) {
        this.flowNodeInstances = flowNodeInstances;
    }
}
