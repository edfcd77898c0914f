/*
 * Serves node definitions straight from NodeInfoDao with no caching, so each call issues one
 * WF_NODE query and an unknown id yields null.
 */
package com.dranolor.workflow.service.impl;

import com.dranolor.workflow.dao.NodeInfoDao;
import com.dranolor.workflow.po.NodeInfo;
import com.dranolor.workflow.service.FlowDefine;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FlowDefineImpl implements FlowDefine {

    @Autowired
    private NodeInfoDao nodeInfoDao;

    @Override
    public NodeInfo getNodeInfoById(String nodeId) {
        return nodeInfoDao.getObjectById(nodeId);
    }
}
