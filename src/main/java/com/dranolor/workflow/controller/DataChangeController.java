/*
 * Web endpoints that move workflow data into new flow definitions: they load lookup tables into
 * memory, rebuild the trans_path of node instances and run single or batch pre-processing through
 * DataChangeService. compareUserAndUnit must run before any conversion endpoint. It runs once at
 * startup and again on /refresh/all, and rebuilds five static maps (user, unit, matching node,
 * isolated node, flow code) that are then pushed into the service. Every batch endpoint reads a
 * flowInstIds array from the body, falls back to a SQL table when the array is absent or empty,
 * calls the service once per id and reports success count and failed ids. viewTransPathByNode
 * works out trans_path itself by walking the flow graph backwards from each node instance, and
 * writes the result to the node instances.
 */
package com.dranolor.workflow.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dranolor.framework.common.JsonResultUtils;
import com.dranolor.framework.core.controller.BaseController;
import com.dranolor.framework.core.controller.WrapUpResponseBody;
import com.dranolor.framework.jdbc.dao.DatabaseOptUtils;
import com.dranolor.support.algorithm.DatetimeOpt;
import com.dranolor.support.database.utils.QueryAndNamedParams;
import com.dranolor.support.database.utils.QueryUtils;
import com.dranolor.workflow.commons.WorkflowException;
import com.dranolor.workflow.dao.FlowTransitionDao;
import com.dranolor.workflow.dao.NodeInfoDao;
import com.dranolor.workflow.dao.NodeInstanceDao;
import com.dranolor.workflow.po.FlowInstance;
import com.dranolor.workflow.po.FlowTransition;
import com.dranolor.workflow.po.NodeInfo;
import com.dranolor.workflow.po.NodeInstance;
import com.dranolor.workflow.service.DataChangeService;
import com.dranolor.workflow.service.FlowDefine;
import com.dranolor.workflow.service.FlowManager;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * The cache maps below are static, so every instance of this controller shares the same maps, and
 * each reload replaces them for all of them.
 */
@Controller
@Api(value = "流程数据交换" , tags = "流程数据交换接口类")
@RequestMapping("/flow/data")
public class DataChangeController extends BaseController {

    /**
     * Loads a flow instance together with its node instances; every endpoint that starts from a
     * flow instance id goes through it.
     */
    @Autowired
    private FlowManager flowManager;
    @Autowired
    private FlowDefine flowDef;
    /**
     * Besides single-row node instance reads and updates, this DAO is the data source for every
     * raw SQL query in this controller, both the cache loading and the batch id lookups.
     */
    @Autowired
    private NodeInstanceDao nodeInstanceDao;
    /**
     * getNodeInputTrans gives the transitions that enter a node and getNodeTrans the ones that
     * leave it. The trans_path walk uses both directions.
     */
    @Autowired
    private FlowTransitionDao flowTransitionDao;
    @Autowired
    private NodeInfoDao nodeInfoDao;
    /**
     * Receives the five maps after each reload and does the actual per-instance conversion for the
     * pre-process, dispatch, node assembly and SMS endpoints.
     */
    @Autowired
    private DataChangeService dataChangeService;
    //用户映射
    private static Map<String, String> userMap = new HashMap<String,String>();
    //部门映射
    private static Map<String, String> unitMap = new HashMap<String,String>();
    //匹配节点信息
    private static Map<String, String> matchNodeMap = new HashMap<String,String>();
    //独立节点信息
    private static Map<String, String> isolatedNodeMap = new HashMap<String,String>();
    //流程编码映射
    private static Map<String, String> flowCodeMap = new HashMap<String,String>();
    /**
     * Target flow code assigned to each legacy code in the first code list built by
     * compareUserAndUnit.
     */
    private static String FW_FLOW_CODE = "PxVc4_oYTYiiCMSRb1iaWA";
    /**
     * Target flow code assigned to each legacy code in the second, longer code list.
     */
    private static String SW_FLOW_CODE = "aUISQ66VRaC-RRDArJHVbQ";

    /**
     * Runs after injection and again from refreshAll. It is synchronized on the controller
     * instance, so two refreshes of this bean cannot interleave. Fresh maps are assigned before
     * filling, so entries deleted from a table disappear on reload. A query failure throws out of
     * the method, which fails startup or the refresh request, and leaves the static fields holding
     * partly filled new maps while the service still has the old ones.
     */
    @PostConstruct
    public synchronized void compareUserAndUnit(){
        userMap = new HashMap<String,String>();
        unitMap = new HashMap<String,String>();
        isolatedNodeMap = new HashMap<String,String>();
        matchNodeMap = new HashMap<String,String>();
        flowCodeMap = new HashMap<String,String>();

        //用户映射关系
        QueryAndNamedParams userParam = QueryUtils.translateQuery("select * from framework_test.f_user_copy",
                null);
        // Rows come back as JSON objects. Only the oldUsercode and newUsercode keys are read, so
        // other columns are ignored.
        JSONArray userArray = DatabaseOptUtils.listObjectsByNamedSqlAsJson(
                nodeInstanceDao,userParam.getQuery(),userParam.getParams(), null);
        // If two rows have the same old code, the later row overwrites the earlier one. A row with
        // a null old code becomes the null key of the HashMap.
        for(int i = 0; i < userArray.size(); i++){
            JSONObject obj = (JSONObject)userArray.get(i);
            userMap.put(obj.getString("oldUsercode"), obj.getString("newUsercode"));
        }

        //单位映射关系
        QueryAndNamedParams unitParam = QueryUtils.translateQuery("select * from framework_test.f_unit_copy",
                null);
        // Same pattern as the user table: oldUnitcode maps to newUnitcode, and the last duplicate
        // wins.
        JSONArray unitArray = DatabaseOptUtils.listObjectsByNamedSqlAsJson(
                nodeInstanceDao,unitParam.getQuery(),unitParam.getParams(), null);
        for(int i = 0; i < unitArray.size(); i++){
            JSONObject obj = (JSONObject)unitArray.get(i);
            unitMap.put(obj.getString("oldUnitcode"), obj.getString("newUnitcode"));
        }

        //独立节点从表数据
        QueryAndNamedParams isolatedParam = QueryUtils.translateQuery("select * from f_isolated_node",
                null);
        // Isolated nodes map nodeId to nodeType, read from a table in the default schema rather
        // than the framework_test schema the two tables above use.
        JSONArray isolatedArray = DatabaseOptUtils.listObjectsByNamedSqlAsJson(
                nodeInstanceDao,isolatedParam.getQuery(),isolatedParam.getParams(), null);
        for(int i = 0; i < isolatedArray.size(); i++){
            JSONObject obj = (JSONObject)isolatedArray.get(i);
            isolatedNodeMap.put(obj.getString("nodeId"), obj.getString("nodeType"));
        }

        //相同节点
        QueryAndNamedParams nodeParam = QueryUtils.translateQuery("select * from f_match_node",
                null);
        // Matching nodes map an old node id to the new node id that replaces it.
        JSONArray nodeArray = DatabaseOptUtils.listObjectsByNamedSqlAsJson(
                nodeInstanceDao,nodeParam.getQuery(),nodeParam.getParams(), null);
        for(int i = 0; i < nodeArray.size(); i++){
            JSONObject obj = (JSONObject)nodeArray.get(i);
            matchNodeMap.put(obj.getString("oldNodeid"), obj.getString("newNodeid"));
        }

        //流程
        String[] fwFlowCodes = {"001241","001265","001269","001273","100140"};
        // Legacy flow codes that all map to SW_FLOW_CODE. No code here also appears in the first
        // list, so the order of the two fill loops does not change the result.
        String[] swFlowCodes = {
                "000006","001005","001006","001010","001011",
                "001013","001021","001060","001141","001142",
                "001161","001162","001200","001201","001203",
                "001244","001248","001249","001250","001251",
                "001252","001266","001324","100250","100350"};
        // Each of the five first-list codes maps to FW_FLOW_CODE. Example: "001241" ends up with
        // the FW_FLOW_CODE value.
        for (String fwFlowCode : fwFlowCodes){
            flowCodeMap.put(fwFlowCode, FW_FLOW_CODE);
        }

        for (String swFlowCode : swFlowCodes){
            flowCodeMap.put(swFlowCode, SW_FLOW_CODE);
        }


        // The service gets the maps only after all five are fully built, so it never sees a map
        // half filled by this call.
        dataChangeService.setUserMap(userMap);
        dataChangeService.setUnitMap(unitMap);
        dataChangeService.setMatchNodeMap(matchNodeMap);
        dataChangeService.setIsolatedNodeMap(isolatedNodeMap);
        dataChangeService.setFlowCodeMap(flowCodeMap);

    }

    /**
     * Reloads every cache map through compareUserAndUnit and then writes a fixed success message.
     * A query failure throws before the message is written.
     */
    @ApiOperation(value = "刷新中间表数据缓存", notes = "刷新中间表数据缓存")
    @GetMapping("/refresh/all")
    @WrapUpResponseBody
    public void refreshAll(HttpServletResponse response){
        compareUserAndUnit();
        JsonResultUtils.writeSingleDataJson("刷新中间表数据缓存成功", response);
    }

    /**
     * Builds a comma-separated chain of transition ids for each selected node instance and
     * persists it as trans_path. A node instance with no previous instance gets the one transition
     * entering its node. Any other instance gets a chain built by walking incoming transitions
     * upward from its own node until the node of its previous instance is reached. Transitions
     * that lead into parallel branches with no active instance are then stripped from the chain.
     * The returned map holds node instance id to path and matches what was saved.
     */
    @ApiOperation(value = "查看节点trans_path", notes = "查看节点trans_path")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "flowInstId", value = "流程实例id", required = true, paramType = "query", dataType = "String"),
            @ApiImplicitParam(name = "nodeInstId", value = "环节实例id", paramType = "query", dataType = "String")
    })
    @GetMapping("/viewTransPath")
    @WrapUpResponseBody
    public Map<String, Object> viewTransPathByNode(String flowInstId,String nodeInstId){
       // A missing instance ends the call with a WorkflowException carrying code 404, so nothing
       // is written.
       FlowInstance flowInstance = flowManager.getFlowInstance(flowInstId);
       if (flowInstance == null){
           throw new WorkflowException(404, flowInstId + "流程实例信息为空！");
       }
       List<NodeInstance> nodeInstances = new ArrayList<>(flowInstance.getFlowNodeInstances());
       List<NodeInstance> nodeInsts = new ArrayList<>();
       // A blank id or "0" selects every node instance of the flow. Any other id keeps only the
       // matching instance, and an id not found in this flow leaves the list empty, so an empty
       // map is returned and nothing is updated.
       if(StringUtils.isBlank(nodeInstId) || "0".equals(nodeInstId)){
           nodeInsts.addAll(nodeInstances);
       }else {
           for(NodeInstance nodeInstance : nodeInstances){
               if(nodeInstId.equals(nodeInstance.getNodeInstId())){
                   nodeInsts.add(nodeInstance);
               }
           }
       }
       // transMap goes from node instance id to the path built so far. removeMap collects
       // transition ids to strip. removeMap is created once per call, so ids marked while handling
       // one node instance are also stripped from later instances' paths and are never prepended
       // to them.
       Map<String, Object> transMap = new HashMap<String, Object>();
       Map<String, Object> removeMap = new HashMap<String, Object>();
       for(NodeInstance nodeInst : nodeInsts){
           //未分发节点找发起节点，并记录trans_path
           if(StringUtils.isBlank(nodeInst.getPrevNodeInstId())) {
               NodeInfo nodeInfo = flowDef.getNodeInfoById(nodeInst.getNodeId());
               //查询节点的入口路径
               if (null != nodeInfo) {
                   FlowTransition flowTransition = selectLastOptNodeTransition(nodeInfo);
                   if (null != flowTransition) {
                       transMap.put(nodeInst.getNodeInstId(), flowTransition.getTransId());
                   }
               }
               continue;
           }
           //已分发节点找分发节点，并记录trans_path
           NodeInstance nodeInstance = nodeInstanceDao.getObjectById(nodeInst.getPrevNodeInstId());
           if(null == nodeInstance){
               continue;
           }
           NodeInfo node = flowDef.getNodeInfoById(nodeInstance.getNodeId());
           if(null == node){
               continue;
           }
           //分发节点
           String startNodeId = nodeInst.getNodeId();
           String startNodeInstId = nodeInst.getNodeInstId();
           //endNodeId为开始节点上一个节点
           String endNodeId = node.getNodeId();
           // i counts upward passes. prevNodes is the frontier of nodes whose incoming transitions
           // are read in the next pass. On the first pass it is seeded with a stub NodeInfo
           // holding only the start node id.
           int i = 0;
           NodeInfo prevNode = new NodeInfo();
           prevNode.setNodeId(startNodeId);
           boolean isEnd = false;
           List<NodeInfo> prevNodes= new ArrayList();
           //逐级查找上级节点，次数有上限
           do {
               // The loop condition is checked after the body, so with i <= 10 the walk makes at
               // most 11 passes even if endNodeId is never reached.
               i += 1;
               List<FlowTransition> flowTransition = new ArrayList<>();
               if(i == 1){
                   prevNodes.add(prevNode);
               }
               for(NodeInfo nodeInfo:prevNodes){
                   flowTransition.addAll(selectLastOptNodeTransitions(nodeInfo));
               }
               // When no incoming transitions are found, the frontier is not cleared and isEnd
               // stays false. The next pass then queries the same nodes again until the pass limit
               // ends the loop.
               if (CollectionUtils.isNotEmpty(flowTransition)) {
                   // The frontier is replaced by the source node of every transition found at this
                   // level, so several incoming branches are all followed in the next pass.
                   prevNodes.clear();
                   for (FlowTransition transition : flowTransition) {
                       if (null != transition) {
                           NodeInfo tmpNode = new NodeInfo();
                           String begNodeId = transition.getStartNodeId();
                           tmpNode.setNodeId(begNodeId);
                           //每次使用最后一个节点查上级节点
                           prevNode = tmpNode;
                           prevNodes.add(prevNode);
                           String id = "";
                           // Each transition is prepended, so the path reads from the earliest
                           // transition to the latest. Example: after T1 (A to start) the path is
                           // "T1". At the next level T2 (B to A) makes it "T2,T1".
                           if (null != transMap.get(startNodeInstId)) {
                               id = transition.getTransId() + "," + transMap.get(startNodeInstId);
                           }else {
                               id = transition.getTransId();
                           }
                           // A transition already marked for removal is not added again. removeMap
                           // is never null here, so only its lookup decides.
                           if(null != removeMap && removeMap.get(transition.getTransId()) ==null){
                               transMap.put(startNodeInstId, id);
                           }

                           // 并联卡点
                           NodeInfo nodeInfo = nodeInfoDao.getObjectById(begNodeId);
                           // nodeInfoDao returns the full node definition, unlike the stub
                           // NodeInfo objects above. Only type "C" nodes with no active instance
                           // in this flow start the forward walk below.
                           if (null != nodeInfo && "C".equals(nodeInfo.getNodeType())) {
                               List<NodeInstance> instances = nodeInstanceDao.listActiveNodeByProperties(flowInstId, begNodeId);
                               boolean isRemove = false;
                               if (CollectionUtils.isEmpty(instances)) {
                                   // j counts forward passes. With j <= 6 the walk makes at most 7
                                   // passes, starting from the type-C node itself.
                                   int j = 0;
                                   List<NodeInfo> removeNodes = new ArrayList();
                                   //逐级查找下级节点，次数有上限
                                   do {
                                       j += 1;
                                       List<FlowTransition> flowTransitions = new ArrayList<>();
                                       if (j == 1) {
                                           removeNodes.add(nodeInfo);
                                       }
                                       for (NodeInfo info : removeNodes) {
                                           flowTransitions.addAll(selectStartOptNodeTransitions(info));
                                       }
                                       if (CollectionUtils.isNotEmpty(flowTransitions)) {
                                           // Nodes reached by the forward walk are taken out of
                                           // the upward frontier so that their branches are not
                                           // climbed further. Each lookup uses a fresh stub with
                                           // the same node id, so the removal depends on
                                           // NodeInfo.equals.
                                           for(NodeInfo info:removeNodes){
                                               NodeInfo temp = new NodeInfo();
                                               temp.setNodeId(info.getNodeId());
                                               prevNodes.remove(temp);
                                           }
                                           removeNodes.clear();
                                           for (FlowTransition trans : flowTransitions) {
                                               NodeInfo info = new NodeInfo();
                                               String nodeId = trans.getEndNodeId();
                                               info.setNodeId(nodeId);
                                               nodeInfo = info;
                                               removeNodes.add(nodeInfo);

                                               // A branch whose transition id already appears in
                                               // the current path is marked in removeMap. A branch
                                               // whose id does not appear is dropped from
                                               // removeNodes, so the walk follows only branches
                                               // already on the path. The check uses
                                               // String.contains, so an id that is a substring of
                                               // another id also matches.
                                               if (null != transMap.get(startNodeInstId)) {
                                                   String value = transMap.get(startNodeInstId).toString();
                                                   if (value.contains(trans.getTransId())) {
                                                       removeMap.put(trans.getTransId(), trans.getTransId());
                                                   }else {
                                                       removeNodes.remove(nodeInfo);
                                                   }
                                               }
                                               // Reaching the start node means the walk has come
                                               // back to the instance being traced, so the forward
                                               // walk stops after this pass.
                                               if (trans.getEndNodeId().equals(startNodeId)) {
                                                   isRemove = true;
                                               }
                                           }
                                       }
                                   } while (isRemove != true && j <= 6);
                               }
                           }

                           // Reaching the node of the previous instance marks the end. The rest of
                           // this level's transitions are still processed before the loop
                           // condition is checked.
                           if(transition.getStartNodeId().equals(endNodeId)){
                               isEnd = true;
                           }

                       }
                   }
               }
           } while (isEnd != true && i <= 10);

           // Strips each marked transition id from this instance's path, whether it was marked for
           // this instance or for an earlier one. Example: with path "T2,T1" and T1 marked,
           // removing "T1," changes nothing, removing "T1" leaves "T2,", and the trailing-comma
           // trim gives "T2". The keys are passed to replaceAll, so they are read as regular
           // expressions.
           if(null != removeMap && !removeMap.isEmpty() && null != transMap && !transMap.isEmpty()){
               for(Map.Entry<String, Object> ent: removeMap.entrySet()){
                   if(null != transMap.get(startNodeInstId)){
                       String trans = transMap.get(startNodeInstId).toString();
                       if(trans.contains(ent.getKey())){
                           trans = trans.replaceAll(ent.getKey() + ",","");
                           trans = trans.replaceAll(ent.getKey() ,"");
                           // Only one end is trimmed per removal, and a leading comma takes
                           // priority over a trailing one.
                           if (trans.startsWith(",")) {
                               trans = trans.substring(1, trans.length());
                           }else if(trans.endsWith(",")){
                               trans = trans.substring(0, trans.length()-1);
                           }
                           transMap.put(startNodeInstId, trans);

                       }
                   }
               }
           }

       }
        // Every collected path is saved to its node instance through a read then an update, one
        // instance at a time. An id that no longer resolves is skipped, but it still appears in
        // the returned map.
        transMap.entrySet().forEach(en -> {
                    NodeInstance nodeInstance = nodeInstanceDao.getObjectById(en.getKey());
                    if(null != nodeInstance){
                        nodeInstance.setTransPath(en.getValue().toString());
                        nodeInstanceDao.updateObject(nodeInstance);
                    }
                }
        );
        return transMap;
    }

    //分段生成transPath
    private Map<String, Object> getFlowTrans(NodeInfo currNode, Map<String, Object> transMap) {
        if(null != currNode){
            FlowTransition flowTransition = selectLastOptNodeTransition(currNode);
            if(null != flowTransition)
            {
                if (null != transMap.get(currNode.getNodeId())){
                    String transition = flowTransition.getTransId() + "," + transMap.get(currNode.getNodeId());
                    transMap.put(currNode.getNodeId(),transition);
                }else {
                    transMap.put(currNode.getNodeId(),flowTransition.getTransId());
                }
            }
        }
        return transMap;
    }

    //按节点分段记录出口路径
    private Map<String, Object> getFlowStartTrans(String nodeId, NodeInfo currNode, Map<String, Object> transMap) {
        if(null != currNode){
            FlowTransition flowTransition = selectOptNodeTransition(currNode);
            if(null != flowTransition)
            {
                if (null != transMap.get(nodeId)){
                    String id = flowTransition.getTransId() + "," + transMap.get(nodeId);
                    transMap.put(nodeId,id);
                }else {
                    transMap.put(nodeId,flowTransition.getTransId());
                }

            }
        }
        return transMap;
    }

    /**
     * Returns the only outgoing transition of currNode, or null when the list is null or empty.
     * Two or more transitions throw WorkflowException 653, whose message includes flow code,
     * version, node id, node code and node name.
     */
    private FlowTransition selectOptNodeTransition(NodeInfo currNode) {
        List<FlowTransition> transList = flowTransitionDao.getNodeTrans(currNode.getNodeId());
        if (transList != null && transList.size() >= 1) {
            if (transList.size() > 1) {
                throw new WorkflowException(653,
                    "流程图绘制问题，业务节点流转路径不是有且唯一的一条："
                        + currNode.getFlowCode() + ":" + currNode.getVersion() + ":"
                        + currNode.getNodeId() + ":" + currNode.getNodeCode() + ":"
                        + currNode.getNodeName());
            }
            return transList.get(0);
        }
        return null;
    }

    //查找上一操作节点，用于获取trans_path
    private FlowTransition selectLastOptNodeTransition(NodeInfo currNode) {
        // Same uniqueness rule as selectOptNodeTransition, applied to incoming transitions.
        List<FlowTransition> transList = flowTransitionDao.getNodeInputTrans(currNode.getNodeId());
        if (transList != null && transList.size() >= 1) {
            if (transList.size() > 1) {
                throw new WorkflowException(653,
                        "流程图绘制问题，业务节点流转路径不是有且唯一的一条："
                                + currNode.getFlowCode() + ":" + currNode.getVersion() + ":"
                                + currNode.getNodeId() + ":" + currNode.getNodeCode() + ":"
                                + currNode.getNodeName());
            }
            return transList.get(0);
        }
        return null;
    }

    //查找上一操作节点，用于获取trans_path
    private List<FlowTransition> selectLastOptNodeTransitions(NodeInfo currNode) {
        // Returns every incoming transition without a uniqueness check. The trans_path walk skips
        // null elements but does not check the list itself for null.
        return flowTransitionDao.getNodeInputTrans(currNode.getNodeId());
    }

    //查找节点的出口路径
    private List<FlowTransition> selectStartOptNodeTransitions(NodeInfo currNode) {
        // Returns every outgoing transition without a uniqueness check. The forward walk uses it
        // to follow branches out of a parallel node.
        return flowTransitionDao.getNodeTrans(currNode.getNodeId());
    }

    /**
     * Passes both ids to the service unchanged, so a blank nodeInstId goes through as given. The
     * response is a success or error message depending on the boolean result.
     */
    @ApiOperation(value = "预处理流程实例信息", notes = "预处理流程实例信息")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "flowInstId", value = "流程实例id", required = true, paramType = "query", dataType = "String"),
            @ApiImplicitParam(name = "nodeInstId", value = "环节实例id", paramType = "query", dataType = "String")
    })
    @GetMapping("/preDealFlowInfo")
    @WrapUpResponseBody
    public void preDealFlowInfo(String flowInstId, String nodeInstId,
                                HttpServletRequest request, HttpServletResponse response) {
        boolean success = dataChangeService.preDealFlowInfo(flowInstId, nodeInstId);
        if(success){
            JsonResultUtils.writeSingleDataJson("预处理流程实例信息成功！", response);
        }else {
            JsonResultUtils.writeErrorMessageJson("预处理流程实例信息失败！", response);
        }

    }

    @ApiOperation(value = "批量预处理流程实例信息", notes = "批量预处理流程实例信息")
    @ApiImplicitParam(name = "jsonObject", paramType = "body", value = "{'flowInstIds':['xxx','xxx']}")
    @PostMapping("/batch/preDealFlowInfo")
    @WrapUpResponseBody
    public void batchPreDealFlowInfo(@RequestBody String json, HttpServletResponse response) {
        // successInstIds and errorInstIds split the ids by the service result, so the final
        // message can report a count for one and the ids for the other.
        List<String> flowInstIds = new ArrayList<>();
        List<String> successInstIds = new ArrayList<>();
        List<String> errorInstIds = new ArrayList<>();
        JSONObject jsonObject = JSON.parseObject(json);
        if (null != jsonObject) {
            // The body is expected to look like {"flowInstIds":["id1","id2"]}. A missing key or
            // null array leaves the list empty, which triggers the table fallback.
            String ids = jsonObject.getString("flowInstIds");
            List<String> array = JSON.parseArray(ids, String.class);
            if(null != array){
                flowInstIds.addAll(array);
            }
        }
        // The fallback reads every row of f_need_flow and takes each row's flowInstId key. A query
        // failure writes an error and returns before any instance is processed.
        if(CollectionUtils.isEmpty(flowInstIds)){
            //flowInstIds可选，为空查询出来
            try {
                QueryAndNamedParams params = QueryUtils.translateQuery("select FLOW_INST_ID from f_need_flow", null);
                JSONArray jsonArray = DatabaseOptUtils.listObjectsByNamedSqlAsJson(nodeInstanceDao, params.getQuery(), params.getParams(), null);
                for(int i = 0; i < jsonArray.size(); i++){
                    JSONObject obj = (JSONObject)jsonArray.get(i);
                    flowInstIds.add(obj.getString("flowInstId"));
                }

            } catch (Exception e){
                logger.error("batchPreDealFlowInfo异常：", e);
                JsonResultUtils.writeErrorMessageJson("查询待处理流程实例失败！", response);
                return;
            }
        }
        logger.info("批量预处理流程实例信息开始：{}",
                DatetimeOpt.convertDatetimeToString(DatetimeOpt.currentUtilDate()));

        // Every instance is processed with an empty node instance id, one after another in the
        // request thread. A failure for one id is recorded and does not stop the rest.
        for(String flowInstId: flowInstIds){
            boolean result = dataChangeService.preDealFlowInfo(flowInstId,"");
            if (result){
                successInstIds.add(flowInstId);
            }else {
                errorInstIds.add(flowInstId);
            }
        }
        logger.info("批量预处理流程实例信息结束：{}",
                DatetimeOpt.convertDatetimeToString(DatetimeOpt.currentUtilDate()));
        // Example: three successes and failure of X give "…成功：3条;…失败：[X]". With only failures the
        // message starts with ";", and with no ids at all an empty string is written. Both cases
        // are sent through writeSingleDataJson, never as an error.
        String result = "";
        if(CollectionUtils.isNotEmpty(successInstIds)) {
            result = "批量预处理流程实例成功：" + successInstIds.size() + "条";
        }
        if(CollectionUtils.isNotEmpty(errorInstIds)) {
            result += ";批量预处理流程实例失败：" + errorInstIds.toString();
        }
        JsonResultUtils.writeSingleDataJson(result, response);
    }

    /**
     * Loads the incoming-document flow instance and converts it with the flag set to true. A
     * missing instance gets an error message without calling the service.
     */
    @ApiOperation(value = "预处理收文转发文流程实例信息", notes = "预处理收文转发文流程实例信息")
    @ApiImplicitParam(name = "flowInstId", value = "流程实例id", required = true, paramType = "query", dataType = "String")
    @GetMapping("/dealInComeToDispatchDoc")
    @WrapUpResponseBody
    public void dealInComeToDispatchDoc(String flowInstId,
                                   HttpServletRequest request, HttpServletResponse response) {
        //查询收文流程实例
        FlowInstance swFlowInstance = flowManager.getFlowInstance(flowInstId);
        // This null check happens before the service call, so the service always receives a loaded
        // instance from this endpoint.
        if (swFlowInstance == null){
            JsonResultUtils.writeErrorMessageJson("收文信息为空！", response);
            return;
        }
        //根据收文处理此流程实例
        boolean result = dataChangeService.dealInComeToDispatchDoc(flowInstId, swFlowInstance,true);
        if(result){
            JsonResultUtils.writeSingleDataJson("预处理收文转发文流程实例信息成功！", response);
        }else {
            JsonResultUtils.writeErrorMessageJson("预处理收文转发文流程实例信息失败！", response);
        }
    }

    /**
     * Batch form of dealInComeToDispatchDoc with flag true. Its fallback table is f_need_flowsf.
     */
    @ApiOperation(value = "批量预处理收文转发文流程实例信息", notes = "批量预处理收文转发文流程实例信息")
    @ApiImplicitParam(name = "jsonObject", paramType = "body", value = "{'flowInstIds':['xxx','xxx']}")
    @PostMapping("/batch/dealInComeToDispatchDoc")
    @WrapUpResponseBody
    public void batchDealInComeToDispatchDoc(@RequestBody String json, HttpServletResponse response) {
        List<String> flowInstIds = new ArrayList<>();
        List<String> successInstIds = new ArrayList<>();
        List<String> errorInstIds = new ArrayList<>();
        JSONObject jsonObject = JSON.parseObject(json);
        if (null != jsonObject) {
            String ids = jsonObject.getString("flowInstIds");
            List<String> array = JSON.parseArray(ids, String.class);
            if(null != array){
                flowInstIds.addAll(array);
            }
        }
        if(CollectionUtils.isEmpty(flowInstIds)){
            //flowInstIds可选，为空查询出来
            try {
                QueryAndNamedParams params = QueryUtils.translateQuery("select FLOW_INST_ID from f_need_flowsf", null);
                JSONArray jsonArray = DatabaseOptUtils.listObjectsByNamedSqlAsJson(nodeInstanceDao, params.getQuery(), params.getParams(), null);
                for(int i = 0; i < jsonArray.size(); i++){
                    JSONObject obj = (JSONObject)jsonArray.get(i);
                    flowInstIds.add(obj.getString("flowInstId"));
                }

            } catch (Exception e){
                logger.error("batchDealInComeToDispatchDoc异常：", e);
                JsonResultUtils.writeErrorMessageJson("查询待处理流程实例失败！", response);
                return;
            }
        }

        logger.info("批量预处理收文转发文流程实例信息开始：{}",
                DatetimeOpt.convertDatetimeToString(DatetimeOpt.currentUtilDate()));

        for(String flowInstId: flowInstIds) {
            //查询流程实例以便过滤
            FlowInstance flowInstance = flowManager.getFlowInstance(flowInstId);
            // Unlike the single endpoint, there is no null check here. An id without a flow
            // instance is passed to the service with a null instance, and its result decides which
            // list the id joins.
            boolean result = dataChangeService.dealInComeToDispatchDoc(flowInstId, flowInstance, true);
            if(result) {
                successInstIds.add(flowInstId);
            }else {
                errorInstIds.add(flowInstId);
            }
        }
        logger.info("批量预处理收文转发文流程实例信息结束：{}", DatetimeOpt.convertDatetimeToString(DatetimeOpt.currentUtilDate()));

        String result = "";
        if(CollectionUtils.isNotEmpty(successInstIds)) {
            result = "批量预处理收文转发文流程成功：" + successInstIds.size() + "条";
        }
        if(CollectionUtils.isNotEmpty(errorInstIds)) {
            result += ";批量预处理收文转发文流程失败：" + errorInstIds.toString();
        }
        JsonResultUtils.writeSingleDataJson(result, response);
    }

    /**
     * Same body format and reporting as the other batches. It reads the same fallback table as
     * batchPreDealFlowInfo and calls dealInComeToDispatchDoc with the flag set to false.
     */
    @ApiOperation(value = "批量预处理办结收文转发文流程实例信息", notes = "批量预处理办结收文转发文流程实例信息")
    @ApiImplicitParam(name = "jsonObject", paramType = "body", value = "{'flowInstIds':['xxx','xxx']}")
    @PostMapping("/batch/dealInDispatchDoc")
    @WrapUpResponseBody
    public void dealInDispatchDoc(@RequestBody String json, HttpServletResponse response) {
        List<String> flowInstIds = new ArrayList<>();
        List<String> successInstIds = new ArrayList<>();
        List<String> errorInstIds = new ArrayList<>();
        JSONObject jsonObject = JSON.parseObject(json);
        if (null != jsonObject) {
            String ids = jsonObject.getString("flowInstIds");
            List<String> array = JSON.parseArray(ids, String.class);
            if(null != array){
                flowInstIds.addAll(array);
            }
        }
        if(CollectionUtils.isEmpty(flowInstIds)){
            //flowInstIds可选，为空查询出来
            try {
                QueryAndNamedParams params = QueryUtils.translateQuery("select FLOW_INST_ID from f_need_flow", null);
                JSONArray jsonArray = DatabaseOptUtils.listObjectsByNamedSqlAsJson(nodeInstanceDao, params.getQuery(), params.getParams(), null);
                for(int i = 0; i < jsonArray.size(); i++){
                    JSONObject obj = (JSONObject)jsonArray.get(i);
                    flowInstIds.add(obj.getString("flowInstId"));
                }

            } catch (Exception e){
                logger.error("dealInDispatchDoc异常：", e);
                JsonResultUtils.writeErrorMessageJson("查询待处理流程实例失败！", response);
                return;
            }
        }
        logger.info("批量预处理办结收文转发文流程实例信息开始：{}",
                DatetimeOpt.convertDatetimeToString(DatetimeOpt.currentUtilDate()));

            for(String flowInstId: flowInstIds) {
                //查询流程实例以便过滤
                FlowInstance flowInstance = flowManager.getFlowInstance(flowInstId);
                // The only difference from batchDealInComeToDispatchDoc in the call is the false
                // flag. A null instance is again passed through unchanged.
                boolean result = dataChangeService.dealInComeToDispatchDoc(flowInstId, flowInstance, false);
                if(result) {
                    successInstIds.add(flowInstId);
                }else {
                    errorInstIds.add(flowInstId);
                }
            }
        logger.info("批量预处理办结收文转发文流程实例信息结束：{}",
                DatetimeOpt.convertDatetimeToString(DatetimeOpt.currentUtilDate()));
        String result = "";
        if(CollectionUtils.isNotEmpty(successInstIds)) {
            result = "批量预处理办结收文转发文流程成功：" + successInstIds.size() + "条";
        }
        if(CollectionUtils.isNotEmpty(errorInstIds)) {
            result += ";批量预处理办结收文转发文流程失败：" + errorInstIds.toString();
        }
        JsonResultUtils.writeSingleDataJson(result, response);

    }


    @ApiOperation(value = "组装待办流程实例节点信息", notes = "组装待办流程实例节点信息")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "flowInstId", value = "流程实例id", required = true, paramType = "query", dataType = "String"),
            @ApiImplicitParam(name = "nodeInstId", value = "环节实例id", paramType = "query", dataType = "String")
    })
    @GetMapping("/dealFlowInstNodes")
    @WrapUpResponseBody
    public void dealFlowInstNodes(String flowInstId, String nodeInstId,
                                  HttpServletRequest request, HttpServletResponse response) {
        // filterMap starts from all request parameters, so extra query parameters reach the
        // service as filters.
        Map<String, Object> filterMap = new HashMap<String, Object>();
        if(null != request) {
            filterMap = collectRequestParameters(request);
        }

        // A request without a flowInstId parameter gets the method argument, which may be null. A
        // non-blank argument then always overrides whatever the request supplied.
        if(null != filterMap && null == filterMap.get("flowInstId")){
            filterMap.put("flowInstId", flowInstId);
        }
        if(StringUtils.isNotBlank(flowInstId)){
            filterMap.put("flowInstId", flowInstId);
        }

        List<NodeInstance> instanceList = new ArrayList<>();
        // Without nodeInstId every node instance of the flow is processed, and a missing flow ends
        // with an error. With nodeInstId only that one instance is loaded, and if the lookup
        // returns null the list holds a single null element.
        if(StringUtils.isBlank(nodeInstId)) {
            //查询流程实例以便过滤
            FlowInstance flowInstance = flowManager.getFlowInstance(flowInstId);
            if (flowInstance == null){
                JsonResultUtils.writeErrorMessageJson(flowInstId + "流程实例信息为空！", response);
                return;
            }
            instanceList = new ArrayList<>(flowInstance.getFlowNodeInstances());
        }else {
            //查询指定的节点实例
            instanceList.add(nodeInstanceDao.getObjectById(nodeInstId));
        }

        boolean result = dataChangeService.dealFlowInstNodes(flowInstId, filterMap, instanceList);
        if(result){
            JsonResultUtils.writeSingleDataJson("组装待办流程实例节点信息成功！", response);
        }else {
            JsonResultUtils.writeErrorMessageJson("组装待办流程实例节点信息失败！", response);
        }

    }

    /**
     * Batch form of dealFlowInstNodes with a fallback table of f_need_flowtask. Each instance gets
     * a fresh filterMap holding only its flowInstId, because there is no request to collect
     * filters from.
     */
    @ApiOperation(value = "批量组装待办流程实例节点信息", notes = "批量组装待办流程实例节点信息")
    @ApiImplicitParam(name = "jsonObject", paramType = "body", value = "{'flowInstIds':['xxx','xxx']}")
    @PostMapping("/batch/dealFlowInstNodes")
    @WrapUpResponseBody
    public void batchDealFlowInstNodes(@RequestBody String json, HttpServletResponse response) {
        List<String> flowInstIds = new ArrayList<>();
        List<String> successInstIds = new ArrayList<>();
        List<String> errorInstIds = new ArrayList<>();
        JSONObject jsonObject = JSON.parseObject(json);
        if (null != jsonObject) {
            String ids = jsonObject.getString("flowInstIds");
            List<String> array = JSON.parseArray(ids, String.class);
            if(null != array){
                flowInstIds.addAll(array);
            }
        }
        if(CollectionUtils.isEmpty(flowInstIds)){
            //flowInstIds可选，为空查询出来
            try {
                QueryAndNamedParams params = QueryUtils.translateQuery("select FLOW_INST_ID from f_need_flowtask", null);
                JSONArray jsonArray = DatabaseOptUtils.listObjectsByNamedSqlAsJson(nodeInstanceDao, params.getQuery(), params.getParams(), null);
                for(int i = 0; i < jsonArray.size(); i++){
                    JSONObject obj = (JSONObject)jsonArray.get(i);
                    flowInstIds.add(obj.getString("flowInstId"));
                }

            } catch (Exception e){
                logger.error("batchDealFlowInstNodes异常：", e);
                JsonResultUtils.writeErrorMessageJson("查询待处理流程实例失败！", response);
                return;
            }
        }

        logger.info("批量组装待办流程实例节点信息开始：{}",
                DatetimeOpt.convertDatetimeToString(DatetimeOpt.currentUtilDate()));
        for(String flowInstId: flowInstIds) {

            Map<String, Object> filterMap = new HashMap<String, Object>();

            // The map is new and empty, so the first check always puts the id. The second only
            // repeats that put when the id is non-blank.
            if(null != filterMap && null == filterMap.get("flowInstId")){
                filterMap.put("flowInstId", flowInstId);
            }
            if(StringUtils.isNotBlank(flowInstId)){
                filterMap.put("flowInstId", flowInstId);
            }

            List<NodeInstance> instanceList = new ArrayList<>();

            FlowInstance flowInstance = flowManager.getFlowInstance(flowInstId);
            // Ids with no flow instance are skipped and counted in neither list, so the reported
            // counts can add up to fewer than the ids requested.
            if (flowInstance == null){
                continue;
            }
            instanceList = new ArrayList<>(flowInstance.getFlowNodeInstances());
            boolean result = dataChangeService.dealFlowInstNodes(flowInstId, filterMap, instanceList);
            if(result){
                successInstIds.add(flowInstId);
            }else {
                errorInstIds.add(flowInstId);
            }
        }
        logger.info("批量组装待办流程实例节点信息结束：{}",
                DatetimeOpt.convertDatetimeToString(DatetimeOpt.currentUtilDate()));
        String result = "";
        if(CollectionUtils.isNotEmpty(successInstIds)) {
            result = "批量组装待办流程实例成功：" + successInstIds.size() + "条";
        }
        if(CollectionUtils.isNotEmpty(errorInstIds)) {
            result += ";批量组装待办流程实例失败：" + errorInstIds.toString();
        }
        JsonResultUtils.writeSingleDataJson(result, response);
    }

    /**
     * Same batch pattern, with a fallback table of f_need_flowsms. For each found instance it
     * calls dealSmsIdea with the flow's node instances and a filter map. Missing instances are
     * skipped without being counted.
     */
    @ApiOperation(value = "处理过程和短信记录", notes = "处理过程和短信记录")
    @PostMapping("/dealsmsidea")
    @WrapUpResponseBody
    public void dealSmsIdea(@RequestBody String json, HttpServletResponse response) {
        List<String> flowInstIds = new ArrayList<>();
        List<String> successInstIds = new ArrayList<>();
        List<String> errorInstIds = new ArrayList<>();
        JSONObject jsonObject = JSON.parseObject(json);
        if (null != jsonObject) {
            String ids = jsonObject.getString("flowInstIds");
            List<String> array = JSON.parseArray(ids, String.class);
            if(null != array){
                flowInstIds.addAll(array);
            }
        }
        if(CollectionUtils.isEmpty(flowInstIds)){
            //flowInstIds可选，为空查询出来
            try {
                QueryAndNamedParams params = QueryUtils.translateQuery("select FLOW_INST_ID from f_need_flowsms", null);
                JSONArray jsonArray = DatabaseOptUtils.listObjectsByNamedSqlAsJson(nodeInstanceDao, params.getQuery(), params.getParams(), null);
                for(int i = 0; i < jsonArray.size(); i++){
                    JSONObject obj = (JSONObject)jsonArray.get(i);
                    flowInstIds.add(obj.getString("flowInstId"));
                }

            } catch (Exception e){
                logger.error("dealsmsidea异常：", e);
                JsonResultUtils.writeErrorMessageJson("查询待处理流程实例失败！", response);
                return;
            }
        }

        logger.info("处理过程和短信记录开始：{}",
                DatetimeOpt.convertDatetimeToString(DatetimeOpt.currentUtilDate()));
        for(String flowInstId: flowInstIds) {

            Map<String, Object> filterMap = new HashMap<String, Object>();

            if(null != filterMap && null == filterMap.get("flowInstId")){
                filterMap.put("flowInstId", flowInstId);
            }
            if(StringUtils.isNotBlank(flowInstId)){
                filterMap.put("flowInstId", flowInstId);
            }

            List<NodeInstance> instanceList = new ArrayList<>();

            FlowInstance flowInstance = flowManager.getFlowInstance(flowInstId);
            if (flowInstance == null){
                continue;
            }
            // The flow's flowOptTag is added to the filters alongside flowInstId, so the service
            // gets both for each instance.
            filterMap.put("flowOptTag", flowInstance.getFlowOptTag());
            instanceList = new ArrayList<>(flowInstance.getFlowNodeInstances());

            boolean result = dataChangeService.dealSmsIdea(flowInstId, filterMap, instanceList);
            if(result){
                successInstIds.add(flowInstId);
            }else {
                errorInstIds.add(flowInstId);
            }
        }
        logger.info("处理过程和短信记录结束：{}",
                DatetimeOpt.convertDatetimeToString(DatetimeOpt.currentUtilDate()));

        String result = "";
        if(CollectionUtils.isNotEmpty(successInstIds)) {
            result = "处理过程和短信记录成功：" + successInstIds.size() + "条";
        }
        if(CollectionUtils.isNotEmpty(errorInstIds)) {
            result += ";处理过程和短信记录失败：" + errorInstIds.toString();
        }
        JsonResultUtils.writeSingleDataJson(result, response);
    }

}
