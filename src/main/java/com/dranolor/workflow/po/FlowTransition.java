/*
 * Directed edge between two WF_NODE ids, mapped by column name from WF_TRANSITION;
 * FlowTransitionDao looks transitions up by either end.
 */
package com.dranolor.workflow.po;

/**
 * 节点流转路径 WF_TRANSITION
 */
public class FlowTransition {

    /**
     * Primary key; the DAO sorts by it.
     */
    private String transId;
    private String startNodeId;
    private String endNodeId;

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getStartNodeId() {
        return startNodeId;
    }

    public void setStartNodeId(String startNodeId) {
        this.startNodeId = startNodeId;
    }

    public String getEndNodeId() {
        return endNodeId;
    }

    public void setEndNodeId(String endNodeId) {
        this.endNodeId = endNodeId;
    }
}
