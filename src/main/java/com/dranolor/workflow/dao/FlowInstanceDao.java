/*
 * JDBC access to WF_FLOW_INSTANCE rows: a lookup by id and an overwrite of the editable columns,
 * both through the template injected in the constructor.
 */
package com.dranolor.workflow.dao;

import com.dranolor.workflow.po.FlowInstance;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Component;

@Component
public class FlowInstanceDao extends JdbcDaoSupport {

    private static final BeanPropertyRowMapper<FlowInstance> MAPPER = new BeanPropertyRowMapper<>(FlowInstance.class);

    /**
     * Setting the template here means getJdbcTemplate() is already set before any query runs.
     */
    public FlowInstanceDao(JdbcTemplate jdbcTemplate) {
        setJdbcTemplate(jdbcTemplate);
    }

    /**
     * Returns null when no row matches; singleResult throws IncorrectResultSizeDataAccessException
     * if the id matches more than one row.
     */
    public FlowInstance getObjectById(String flowInstId) {
        return DataAccessUtils.singleResult(getJdbcTemplate().query(
                "select * from WF_FLOW_INSTANCE where FLOW_INST_ID = ?", MAPPER, flowInstId));
    }

    /**
     * Writes all five columns from the object, so a null field clears its column. The returned row
     * count is ignored, so an unknown id updates nothing and raises no error.
     */
    public void updateObject(FlowInstance flowInstance) {
        getJdbcTemplate().update("update WF_FLOW_INSTANCE set FLOW_CODE = ?, FLOW_OPT_TAG = ?, INST_STATE = ?,"
                        + " USER_CODE = ?, UNIT_CODE = ? where FLOW_INST_ID = ?",
                flowInstance.getFlowCode(), flowInstance.getFlowOptTag(), flowInstance.getInstState(),
                flowInstance.getUserCode(), flowInstance.getUnitCode(), flowInstance.getFlowInstId());
    }
}
