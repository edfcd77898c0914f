/*
 * Business node row from WF_OPT_NODE that the OptDefine interface returns, including through the
 * Dubbo client, and it implements Serializable.
 */
package com.dranolor.workflow.po;

import java.io.Serializable;

/**
 * 业务节点 WF_OPT_NODE
 */
public class OptNode implements Serializable {

    /**
     * A fixed value, so the serialized form stays compatible as long as the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String optNodeId;
    private String optId;
    private String optName;

    public String getOptNodeId() {
        return optNodeId;
    }

    public void setOptNodeId(String optNodeId) {
        this.optNodeId = optNodeId;
    }

    public String getOptId() {
        return optId;
    }

    public void setOptId(String optId) {
        this.optId = optId;
    }

    public String getOptName() {
        return optName;
    }

    public void setOptName(String optName) {
        this.optName = optName;
    }
}
