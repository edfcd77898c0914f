/*
 * One run of a node within a flow instance, mapped from WF_NODE_INSTANCE. prevNodeInstId chains
 * instances together so the code can tell which ones already have a successor.
 */
package com.dranolor.workflow.po;

/**
 * 节点实例 WF_NODE_INSTANCE
 */
public class NodeInstance {

    private String nodeInstId;
    private String flowInstId;
    private String nodeId;
    /**
     * Null on a flow's first instance; dealFlowInstNodes treats any instance named here by another
     * instance as handled.
     */
    private String prevNodeInstId;
    /**
     * N marks an instance still to do and C a handled one, as dealFlowInstNodes assigns them.
     */
    private String nodeState;
    private String userCode;
    private String unitCode;
    /**
     * Comma-joined transition ids, such as VT1,VT2 in the tests, which insert it as null.
     */
    private String transPath;

    public String getNodeInstId() {
        return nodeInstId;
    }

    public void setNodeInstId(String nodeInstId) {
        this.nodeInstId = nodeInstId;
    }

    public String getFlowInstId() {
        return flowInstId;
    }

    public void setFlowInstId(String flowInstId) {
        this.flowInstId = flowInstId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getPrevNodeInstId() {
        return prevNodeInstId;
    }

    public void setPrevNodeInstId(String prevNodeInstId) {
        this.prevNodeInstId = prevNodeInstId;
    }

    public String getNodeState() {
        return nodeState;
    }

    public void setNodeState(String nodeState) {
        this.nodeState = nodeState;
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

    public String getTransPath() {
        return transPath;
    }

    public void setTransPath(String transPath) {
        this.transPath = transPath;
    }
}
