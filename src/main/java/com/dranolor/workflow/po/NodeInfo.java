/*
 * Definition of one WF_NODE node, mapped from its columns by name. Equality and hash depend only
 * on nodeId, so the object can key sets and maps whatever its other fields hold.
 */
package com.dranolor.workflow.po;

import java.util.Objects;

/**
 * 流程节点 WF_NODE，以 nodeId 判断相等
 */
public class NodeInfo {

    private String nodeId;
    private String flowCode;
    /**
     * Boxed Long, so a NULL column maps to null rather than zero.
     */
    private Long version;
    private String nodeCode;
    private String nodeName;
    private String nodeType;

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getFlowCode() {
        return flowCode;
    }

    public void setFlowCode(String flowCode) {
        this.flowCode = flowCode;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public String getNodeCode() {
        return nodeCode;
    }

    public void setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    @Override
    public boolean equals(Object o) {
        // Two nodes with the same id are equal even if their names or types differ. Two nodes with
        // null ids are also equal, and instanceof rejects null and other types.
        return o instanceof NodeInfo && Objects.equals(nodeId, ((NodeInfo) o).nodeId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(nodeId);
    }
}
