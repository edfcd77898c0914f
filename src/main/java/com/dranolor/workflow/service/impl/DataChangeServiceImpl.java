/*
 * Rewrites stored flow data so user, unit, node and flow codes point at their replacements, which
 * are held in five old-to-new maps. Each public method wraps its work in process, which turns any
 * exception into a logged false. preDealFlowInfo and dealInComeToDispatchDoc go through
 * changeFlow. dealFlowInstNodes recomputes to-do states from predecessor links, and dealSmsIdea
 * remaps codes on opinion and SMS rows. The maps are fields of a singleton bean, so all callers
 * share them and they must be set before processing.
 */
package com.dranolor.workflow.service.impl;

import com.dranolor.workflow.dao.FlowInstanceDao;
import com.dranolor.workflow.dao.NodeInstanceDao;
import com.dranolor.workflow.po.FlowInstance;
import com.dranolor.workflow.po.NodeInstance;
import com.dranolor.workflow.service.DataChangeService;
import com.dranolor.workflow.service.FlowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class DataChangeServiceImpl implements DataChangeService {

    private static final Logger logger = LoggerFactory.getLogger(DataChangeServiceImpl.class);

    @Autowired
    private FlowManager flowManager;
    @Autowired
    private FlowInstanceDao flowInstanceDao;
    @Autowired
    private NodeInstanceDao nodeInstanceDao;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * The maps start empty, so newCode passes every code through unchanged until a setter installs
     * a map.
     */
    private Map<String, String> userMap = new HashMap<>();
    private Map<String, String> unitMap = new HashMap<>();
    private Map<String, String> matchNodeMap = new HashMap<>();
    /**
     * Only the keys are read: a node id listed here is never left to do by dealFlowInstNodes.
     */
    private Map<String, String> isolatedNodeMap = new HashMap<>();
    private Map<String, String> flowCodeMap = new HashMap<>();

    @Override
    public void setUserMap(Map<String, String> userMap) {
        this.userMap = userMap;
    }

    @Override
    public void setUnitMap(Map<String, String> unitMap) {
        this.unitMap = unitMap;
    }

    @Override
    public void setMatchNodeMap(Map<String, String> matchNodeMap) {
        this.matchNodeMap = matchNodeMap;
    }

    @Override
    public void setIsolatedNodeMap(Map<String, String> isolatedNodeMap) {
        this.isolatedNodeMap = isolatedNodeMap;
    }

    @Override
    public void setFlowCodeMap(Map<String, String> flowCodeMap) {
        this.flowCodeMap = flowCodeMap;
    }

    @Override
    public boolean preDealFlowInfo(String flowInstId, String nodeInstId) {
        // The flow is loaded here, so a missing id gives null and changeFlow returns false without
        // writing anything.
        return process(flowInstId, () -> changeFlow(flowManager.getFlowInstance(flowInstId), nodeInstId, null));
    }

    @Override
    public boolean dealInComeToDispatchDoc(String flowInstId, FlowInstance flowInstance, boolean running) {
        // Uses the caller's instance as given, so only the node instances already in its list are
        // rewritten. With running false, both the flow and its nodes get state C; with running
        // true, the states are kept.
        return process(flowInstId, () -> changeFlow(flowInstance, null, running ? null : "C"));
    }

    @Override
    public boolean dealFlowInstNodes(String flowInstId, Map<String, Object> filterMap,
                                     List<NodeInstance> nodeInstances) {
        return process(flowInstId, () -> {
            // The flow id is read from filterMap; the flowInstId argument here only labels the log
            // message.
            FlowInstance flowInstance = flowManager.getFlowInstance((String) filterMap.get("flowInstId"));
            if (flowInstance == null) {
                return false;
            }
            //有后续节点实例的节点已办理
            Set<String> prevNodeInstIds = flowInstance.getFlowNodeInstances().stream()
                    .map(NodeInstance::getPrevNodeInstId).collect(Collectors.toSet());
            // Example from the tests: T1 at A, T2 at C after T1 and T3 at ISO after T1 give
            // predecessors {null, T1}. T1 is a predecessor, so C. T2 has no successor and C is not
            // isolated, so N. T3 sits on an isolated node, so C.
            for (NodeInstance nodeInstance : nodeInstances) {
                boolean todo = !prevNodeInstIds.contains(nodeInstance.getNodeInstId())
                        && !isolatedNodeMap.containsKey(nodeInstance.getNodeId());
                // The state is reassigned whatever it was before, so a handled instance without a
                // successor goes back to N.
                nodeInstance.setNodeState(todo ? "N" : "C");
                nodeInstanceDao.updateObject(nodeInstance);
            }
            return true;
        });
    }

    @Override
    public boolean dealSmsIdea(String flowInstId, Map<String, Object> filterMap, List<NodeInstance> nodeInstances) {
        return process(flowInstId, () -> {
            if (flowManager.getFlowInstance(flowInstId) == null) {
                return false;
            }
            for (NodeInstance nodeInstance : nodeInstances) {
                // Opinions are chosen by the flowOptTag filter value and the node instance id, so
                // rows with another tag stay untouched.
                for (Map<String, Object> idea : jdbcTemplate.queryForList("select IDEA_ID, USER_CODE, UNIT_CODE"
                                + " from WF_OPT_IDEA where FLOW_OPT_TAG = ? and NODE_INST_ID = ?",
                        filterMap.get("flowOptTag"), nodeInstance.getNodeInstId())) {
                    jdbcTemplate.update("update WF_OPT_IDEA set USER_CODE = ?, UNIT_CODE = ? where IDEA_ID = ?",
                            newCode(userMap, idea.get("USER_CODE")), newCode(unitMap, idea.get("UNIT_CODE")),
                            idea.get("IDEA_ID"));
                }
                for (Map<String, Object> sms : jdbcTemplate.queryForList("select SMS_ID, USER_CODE"
                                + " from WF_SMS_RECORD where FLOW_INST_ID = ? and NODE_INST_ID = ?",
                        flowInstId, nodeInstance.getNodeInstId())) {
                    jdbcTemplate.update("update WF_SMS_RECORD set USER_CODE = ? where SMS_ID = ?",
                            newCode(userMap, sms.get("USER_CODE")), sms.get("SMS_ID"));
                }
            }
            return true;
        });
    }

    /**
     * 流程实例及节点实例换成新的编码，state 不为空时一并改为该状态
     */
    private boolean changeFlow(FlowInstance flowInstance, String nodeInstId, String state) {
        if (flowInstance == null) {
            return false;
        }
        flowInstance.setFlowCode(newCode(flowCodeMap, flowInstance.getFlowCode()));
        flowInstance.setUserCode(newCode(userMap, flowInstance.getUserCode()));
        flowInstance.setUnitCode(newCode(unitMap, flowInstance.getUnitCode()));
        if (state != null) {
            flowInstance.setInstState(state);
        }
        // The flow row is written before any node instance, so if a later node update throws,
        // process returns false after the flow row has already been updated.
        flowInstanceDao.updateObject(flowInstance);
        for (NodeInstance nodeInstance : flowInstance.getFlowNodeInstances()) {
            // A blank nodeInstId selects every node instance; otherwise only the one with that id
            // is changed. An id that matches none leaves only the flow row changed and still
            // returns true.
            if (StringUtils.isBlank(nodeInstId) || nodeInstId.equals(nodeInstance.getNodeInstId())) {
                nodeInstance.setNodeId(newCode(matchNodeMap, nodeInstance.getNodeId()));
                nodeInstance.setUserCode(newCode(userMap, nodeInstance.getUserCode()));
                nodeInstance.setUnitCode(newCode(unitMap, nodeInstance.getUnitCode()));
                if (state != null) {
                    nodeInstance.setNodeState(state);
                }
                nodeInstanceDao.updateObject(nodeInstance);
            }
        }
        return true;
    }

    private static String newCode(Map<String, String> codeMap, Object code) {
        // Looks codes up by their string form and keeps unmapped ones. With {u1=U1}, u1 becomes
        // U1, u2 stays u2, a numeric 5 from a query row becomes "5", and null stays null.
        return code == null ? null : codeMap.getOrDefault(code.toString(), code.toString());
    }

    /**
     * Catches any Exception thrown by the work, logs it with the flow id and returns false;
     * updates done before the exception are not undone here.
     */
    private static boolean process(String flowInstId, Supplier<Boolean> work) {
        try {
            return work.get();
        } catch (Exception e) {
            logger.error("处理流程实例{}异常：", flowInstId, e);
            return false;
        }
    }
}
