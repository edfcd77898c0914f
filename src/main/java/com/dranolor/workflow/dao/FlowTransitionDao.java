/*
 * Reads WF_TRANSITION rows by their start or end node and maps columns onto FlowTransition by
 * name. Both queries order by TRANS_ID, so the results come back in the same order on every call.
 */
package com.dranolor.workflow.dao;

import com.dranolor.workflow.po.FlowTransition;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Component;

@Component
public class FlowTransitionDao extends JdbcDaoSupport {

    private static final BeanPropertyRowMapper<FlowTransition> MAPPER = new BeanPropertyRowMapper<>(FlowTransition.class);

    public FlowTransitionDao(JdbcTemplate jdbcTemplate) {
        setJdbcTemplate(jdbcTemplate);
    }

    /**
     * 节点的出口路径
     */
    public List<FlowTransition> getNodeTrans(String nodeId) {
        // Returns an empty list, not null, when the node has no outgoing transitions.
        return getJdbcTemplate().query(
                "select * from WF_TRANSITION where START_NODE_ID = ? order by TRANS_ID", MAPPER, nodeId);
    }

    /**
     * 节点的入口路径
     */
    public List<FlowTransition> getNodeInputTrans(String nodeId) {
        // More than one entry means several transitions lead into the node.
        return getJdbcTemplate().query(
                "select * from WF_TRANSITION where END_NODE_ID = ? order by TRANS_ID", MAPPER, nodeId);
    }
}
