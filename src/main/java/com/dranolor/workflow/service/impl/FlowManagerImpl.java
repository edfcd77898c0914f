/*
 * Builds a FlowInstance from its WF_FLOW_INSTANCE row, then attaches all its node instances read
 * by flow id, so callers get the flow and its nodes from one call.
 */
package com.dranolor.workflow.service.impl;

import com.dranolor.workflow.dao.FlowInstanceDao;
import com.dranolor.workflow.dao.NodeInstanceDao;
import com.dranolor.workflow.po.FlowInstance;
import com.dranolor.workflow.service.FlowManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FlowManagerImpl implements FlowManager {

    @Autowired
    private FlowInstanceDao flowInstanceDao;
    @Autowired
    private NodeInstanceDao nodeInstanceDao;

    @Override
    public FlowInstance getFlowInstance(String flowInstId) {
        FlowInstance flowInstance = flowInstanceDao.getObjectById(flowInstId);
        // An unknown id returns null without querying node instances.
        if (flowInstance != null) {
            flowInstance.setFlowNodeInstances(nodeInstanceDao.listObjectsByFlowInstId(flowInstId));
        }
        return flowInstance;
    }
}
