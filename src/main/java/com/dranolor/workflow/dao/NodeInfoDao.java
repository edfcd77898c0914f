/*
 * Looks up a single WF_NODE row by NODE_ID and returns it as a NodeInfo, or null when it is
 * absent.
 */
package com.dranolor.workflow.dao;

import com.dranolor.workflow.po.NodeInfo;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Component;

@Component
public class NodeInfoDao extends JdbcDaoSupport {

    private static final BeanPropertyRowMapper<NodeInfo> MAPPER = new BeanPropertyRowMapper<>(NodeInfo.class);

    public NodeInfoDao(JdbcTemplate jdbcTemplate) {
        setJdbcTemplate(jdbcTemplate);
    }

    /**
     * singleResult yields null for no row and throws when the id matches more than one row.
     */
    public NodeInfo getObjectById(String nodeId) {
        return DataAccessUtils.singleResult(getJdbcTemplate().query(
                "select * from WF_NODE where NODE_ID = ?", MAPPER, nodeId));
    }
}
