/*
 * Contract for moving stored flow data onto new codes. The setters install the code lookups first;
 * each processing method then works on one flow instance and reports success as a boolean.
 */
package com.dranolor.workflow.service;

import com.dranolor.workflow.po.FlowInstance;
import com.dranolor.workflow.po.NodeInstance;

import java.util.List;
import java.util.Map;

/**
 * 流程数据交换：把流程数据迁移到新的用户、部门、节点和流程编码上。
 * 处理方法在流程实例不存在或出错时返回 false。
 */
public interface DataChangeService {

    /**
     * Each map holds old code to new code; setting one again affects every later call on the same
     * service.
     */
    void setUserMap(Map<String, String> userMap);

    void setUnitMap(Map<String, String> unitMap);

    void setMatchNodeMap(Map<String, String> matchNodeMap);

    void setIsolatedNodeMap(Map<String, String> isolatedNodeMap);

    void setFlowCodeMap(Map<String, String> flowCodeMap);

    /**
     * 预处理流程实例及其节点实例，nodeInstId 不为空时只处理该节点实例
     */
    boolean preDealFlowInfo(String flowInstId, String nodeInstId);

    /**
     * 预处理收文转发文流程实例，running 为 false 时流程和节点办结
     */
    boolean dealInComeToDispatchDoc(String flowInstId, FlowInstance flowInstance, boolean running);

    /**
     * 组装待办：没有后续节点实例且不在独立节点上的为待办
     */
    boolean dealFlowInstNodes(String flowInstId, Map<String, Object> filterMap, List<NodeInstance> nodeInstances);

    /**
     * 处理节点实例的办理意见和短信记录
     */
    boolean dealSmsIdea(String flowInstId, Map<String, Object> filterMap, List<NodeInstance> nodeInstances);
}
