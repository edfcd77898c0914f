/*
 * Lists a business code's nodes from WF_OPT_NODE, mapped onto OptNode by column name.
 */
package com.dranolor.workflow.service.impl;

import com.dranolor.workflow.po.OptNode;
import com.dranolor.workflow.service.OptDefine;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class OptDefineImpl implements OptDefine {

    private static final BeanPropertyRowMapper<OptNode> MAPPER = new BeanPropertyRowMapper<>(OptNode.class);

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public List<OptNode> listOptNodeByOptId(String optId) {
        // Ordered by OPT_NODE_ID, so ON1 comes before ON2 as the Dubbo test expects; an unknown
        // code gives an empty list.
        return jdbcTemplate.query("select * from WF_OPT_NODE where OPT_ID = ? order by OPT_NODE_ID", MAPPER, optId);
    }
}
