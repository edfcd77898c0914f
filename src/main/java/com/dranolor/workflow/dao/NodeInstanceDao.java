/*
 * Reads and rewrites WF_NODE_INSTANCE rows for one flow or one instance, with columns mapped onto
 * NodeInstance by name. FlowManagerImpl fills a flow's node list from here, and
 * DataChangeServiceImpl writes changes back through updateObject.
 */
package com.dranolor.workflow.dao;

import com.dranolor.workflow.po.NodeInstance;

import java.util.List;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Component;

@Component
public class NodeInstanceDao extends JdbcDaoSupport {

    private static final BeanPropertyRowMapper<NodeInstance> MAPPER = new BeanPropertyRowMapper<>(NodeInstance.class);

    public NodeInstanceDao(JdbcTemplate jdbcTemplate) {
        setJdbcTemplate(jdbcTemplate);
    }

    /**
     * Null when no row matches; throws when the id is not unique.
     */
    public NodeInstance getObjectById(String nodeInstId) {
        return DataAccessUtils.singleResult(getJdbcTemplate().query(
                "select * from WF_NODE_INSTANCE where NODE_INST_ID = ?", MAPPER, nodeInstId));
    }

    /**
     * Ordered by NODE_INST_ID, so the order follows the string ids; an unknown flow gives an empty
     * list.
     */
    public List<NodeInstance> listObjectsByFlowInstId(String flowInstId) {
        return getJdbcTemplate().query(
                "select * from WF_NODE_INSTANCE where FLOW_INST_ID = ? order by NODE_INST_ID", MAPPER, flowInstId);
    }

    /**
     * 流程实例在该节点上的活动节点实例
     */
    public List<NodeInstance> listActiveNodeByProperties(String flowInstId, String nodeId) {
        // Only instances with NODE_STATE 'N' are returned; instances set to 'C', as
        // dealFlowInstNodes does for handled ones, are left out.
        return getJdbcTemplate().query("select * from WF_NODE_INSTANCE"
                + " where FLOW_INST_ID = ? and NODE_ID = ? and NODE_STATE = 'N'", MAPPER, flowInstId, nodeId);
    }

    /**
     * FLOW_INST_ID is not in the SET list, so an instance keeps its flow. Every other listed
     * column is overwritten, nulls included.
     */
    public void updateObject(NodeInstance nodeInstance) {
        getJdbcTemplate().update("update WF_NODE_INSTANCE set NODE_ID = ?, PREV_NODE_INST_ID = ?, NODE_STATE = ?,"
                        + " USER_CODE = ?, UNIT_CODE = ?, TRANS_PATH = ? where NODE_INST_ID = ?",
                nodeInstance.getNodeId(), nodeInstance.getPrevNodeInstId(), nodeInstance.getNodeState(),
                nodeInstance.getUserCode(), nodeInstance.getUnitCode(), nodeInstance.getTransPath(),
                nodeInstance.getNodeInstId());
    }
}
