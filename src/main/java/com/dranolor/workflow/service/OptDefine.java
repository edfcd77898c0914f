package com.dranolor.workflow.service;

import com.dranolor.workflow.po.OptNode;

import java.util.List;

/**
 * 对外提供的接口
 */
public interface OptDefine {
    /**
     *  根据业务代码查询该业务的节点
     * @param optId 业务代码
     * @return List of operation nodes
     */
    List<OptNode> listOptNodeByOptId(String optId);

}
