/*
 * Integration tests that drive the /flow/data endpoints through MockMvc against the configured
 * database and check the stored rows with JdbcTemplate. Mapping rows are inserted once and loaded
 * through the refresh endpoint. Each test then seeds its own flow with a distinct id prefix, so
 * tests do not share rows. Batch tests first reduce a need table to a single flow id and expect a
 * count of one. The last test calls OptDefine through a separate Dubbo client context.
 */
package com.dranolor.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.dranolor.workflow.commons.WorkflowException;
import com.dranolor.workflow.dubbo.config.DubboConfigClient;
import com.dranolor.workflow.po.OptNode;
import com.dranolor.workflow.service.OptDefine;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.web.util.NestedServletException;

@SpringBootTest
@AutoConfigureMockMvc
class WorkflowServerTest {

    @Autowired
    private MockMvc mvc;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Static because JUnit makes a new test instance for each test; an instance field would reset,
     * and the mapping rows would be inserted again before every test.
     */
    private static boolean mapped;

    @BeforeEach
    void mappings() throws Exception {
        if (!mapped) {
            // Old-to-new codes used throughout: user u1 to U1, unit d1 to D1, node A to A2, and
            // ISO marked isolated.
            insert("FRAMEWORK_TEST.F_USER_COPY", "u1", "U1");
            insert("FRAMEWORK_TEST.F_UNIT_COPY", "d1", "D1");
            insert("F_MATCH_NODE", "A", "A2");
            insert("F_ISOLATED_NODE", "ISO", "A");
            // Called after the inserts, since the tests expect the mapping rows to take effect
            // through this refresh.
            mvc.perform(get("/flow/data/refresh/all"));
            mapped = true;
        }
    }

    /** 流程 id：编码 001241，节点实例 id1 在 A，id2 在 C 且由 id1 分发 */
    private void flow(String id) {
        insert("WF_FLOW_INSTANCE", id, "001241", id + "tag", "N", "u1", "d1");
        insert("WF_NODE_INSTANCE", id + "1", id, "A", null, "N", "u1", "d1", null);
        insert("WF_NODE_INSTANCE", id + "2", id, "C", id + "1", "N", "u1", "d1", null);
    }

    private void insert(String table, Object... values) {
        // Relies on the table's column order because no column list is given; three values build
        // values (?,?,?).
        jdbc.update("insert into " + table + " values ("
                + String.join(",", Collections.nCopies(values.length, "?")) + ")", values);
    }

    private String value(String sql, String id) {
        // queryForObject needs exactly one row, so a missing id fails the test with an exception
        // rather than returning null.
        return jdbc.queryForObject(sql, String.class, id);
    }

    private String node(String column, String nodeInstId) {
        return value("select " + column + " from WF_NODE_INSTANCE where NODE_INST_ID = ?", nodeInstId);
    }

    private String flowValue(String column, String flowInstId) {
        return value("select " + column + " from WF_FLOW_INSTANCE where FLOW_INST_ID = ?", flowInstId);
    }

    private ResultActions postJson(String url, String json) throws Exception {
        return mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(json));
    }

    private void need(String table, String flowInstId) {
        // Empties the table first so the batch endpoint sees only this flow, which is why the
        // batch tests expect a count of 1.
        jdbc.update("delete from " + table);
        insert(table, flowInstId);
    }

    @Test
    void refreshUsesMappingsInsertedAfterStart() throws Exception {
        flow("R");
        // This mapping is added after the context started and then applied to flow R's user code,
        // which the second refresh must pick up.
        insert("FRAMEWORK_TEST.F_USER_COPY", "late", "LATE");
        jdbc.update("update WF_FLOW_INSTANCE set USER_CODE = 'late' where FLOW_INST_ID = 'R'");
        mvc.perform(get("/flow/data/refresh/all")).andExpect(jsonPath("$.data").value("刷新中间表数据缓存成功"));
        mvc.perform(get("/flow/data/preDealFlowInfo").param("flowInstId", "R"));
        assertEquals("LATE", flowValue("USER_CODE", "R"));
    }

    @Test
    void viewTransPathFollowsTransitionsBackToTheDispatchingNode() throws Exception {
        // Node chain VA to VB to VC via VT1 and VT2. Vn2 at VC was dispatched from Vn1 at VA, so
        // its path must cover both transitions in order.
        insert("WF_NODE", "VA", "f", 1, "a", "A", "B");
        insert("WF_NODE", "VB", "f", 1, "b", "B", "B");
        insert("WF_NODE", "VC", "f", 1, "c", "C", "B");
        insert("WF_TRANSITION", "VT1", "VA", "VB");
        insert("WF_TRANSITION", "VT2", "VB", "VC");
        insert("WF_FLOW_INSTANCE", "V", "f", "V", "N", "u", "d");
        insert("WF_NODE_INSTANCE", "Vn1", "V", "VA", null, "C", "u", "d", null);
        insert("WF_NODE_INSTANCE", "Vn2", "V", "VC", "Vn1", "N", "u", "d", null);
        // The same path is expected whether nodeInstId is 0 or absent, and it is also stored in
        // TRANS_PATH.
        mvc.perform(get("/flow/data/viewTransPath").param("flowInstId", "V").param("nodeInstId", "0"))
                .andExpect(jsonPath("$.Vn2").value("VT1,VT2"));
        assertEquals("VT1,VT2", node("TRANS_PATH", "Vn2"));
        mvc.perform(get("/flow/data/viewTransPath").param("flowInstId", "V")).andExpect(jsonPath("$.Vn2").value("VT1,VT2"));
    }

    @Test
    void viewTransPathStopsOnANodeWithTwoEnteringTransitions() {
        insert("WF_NODE", "WD", "f", 1, "d", "D", "B");
        // Two transitions enter WD; the test expects the request to fail with a WorkflowException
        // of code 653.
        insert("WF_TRANSITION", "WT1", "WX", "WD");
        insert("WF_TRANSITION", "WT2", "WY", "WD");
        insert("WF_FLOW_INSTANCE", "W", "f", "W", "N", "u", "d");
        insert("WF_NODE_INSTANCE", "Wn1", "W", "WD", null, "N", "u", "d", null);
        // MockMvc rethrows the unhandled exception wrapped in NestedServletException, so the cause
        // is unwrapped to read the code.
        NestedServletException e = assertThrows(NestedServletException.class, () -> mvc.perform(
                get("/flow/data/viewTransPath").param("flowInstId", "W").param("nodeInstId", "Wn1")));
        assertEquals(653, ((WorkflowException) e.getCause()).getCode());
    }

    @Test
    void preDealFlowInfoMovesTheInstanceAndOnlyTheGivenNodeInstance() throws Exception {
        flow("P");
        // P0 uses a flow code and a user absent from the maps, so its row must come out unchanged.
        insert("WF_FLOW_INSTANCE", "P0", "999999", "P0", "N", "nobody", "d1");
        // Only P1 is named, so P2 must keep user u1 while the flow row and P1 are remapped.
        mvc.perform(get("/flow/data/preDealFlowInfo").param("flowInstId", "P").param("nodeInstId", "P1"))
                .andExpect(jsonPath("$.data").value("预处理流程实例信息成功！"));
        // Flow code 001241 is expected to be replaced by exactly this value.
        assertEquals("PxVc4_oYTYiiCMSRb1iaWA", flowValue("FLOW_CODE", "P"));
        assertEquals("U1", flowValue("USER_CODE", "P"));
        assertEquals("D1", flowValue("UNIT_CODE", "P"));
        assertEquals("A2", node("NODE_ID", "P1"));
        assertEquals("U1", node("USER_CODE", "P1"));
        assertEquals("u1", node("USER_CODE", "P2"));
        mvc.perform(get("/flow/data/preDealFlowInfo").param("flowInstId", "P0"));
        assertEquals("999999", flowValue("FLOW_CODE", "P0"));
        assertEquals("nobody", flowValue("USER_CODE", "P0"));
    }

    @Test
    void batchPreDealFlowInfoTakesTheNeededFlows() throws Exception {
        flow("BP");
        need("F_NEED_FLOW", "BP");
        postJson("/flow/data/batch/preDealFlowInfo", "{}")
                .andExpect(jsonPath("$.data").value("批量预处理流程实例成功：1条"));
        assertEquals("U1", node("USER_CODE", "BP2"));
    }

    @Test
    void dealInComeToDispatchDocMovesCodesAndKeepsStates() throws Exception {
        flow("S");
        mvc.perform(get("/flow/data/dealInComeToDispatchDoc").param("flowInstId", "S"))
                .andExpect(jsonPath("$.data").value("预处理收文转发文流程实例信息成功！"));
        assertEquals("D1", node("UNIT_CODE", "S2"));
        assertEquals("A2", node("NODE_ID", "S1"));
        // Node and flow states stay N, unlike the batch dealInDispatchDoc test below, where both
        // become C.
        assertEquals("N", node("NODE_STATE", "S1"));
        assertEquals("N", flowValue("INST_STATE", "S"));
    }

    @Test
    void batchDealInComeToDispatchDocTakesTheNeededFlows() throws Exception {
        flow("BS");
        need("F_NEED_FLOWSF", "BS");
        postJson("/flow/data/batch/dealInComeToDispatchDoc", "{}")
                .andExpect(jsonPath("$.data").value("批量预处理收文转发文流程成功：1条"));
        assertEquals("U1", flowValue("USER_CODE", "BS"));
        assertEquals("N", flowValue("INST_STATE", "BS"));
    }

    @Test
    void dealInDispatchDocCompletesTheNeededFlows() throws Exception {
        flow("BD");
        need("F_NEED_FLOW", "BD");
        postJson("/flow/data/batch/dealInDispatchDoc", "{}")
                .andExpect(jsonPath("$.data").value("批量预处理办结收文转发文流程成功：1条"));
        // C on the flow and the node, plus the remapped user, is what changeFlow produces with
        // state C.
        assertEquals("C", flowValue("INST_STATE", "BD"));
        assertEquals("C", node("NODE_STATE", "BD2"));
        assertEquals("U1", node("USER_CODE", "BD2"));
    }

    @Test
    void dealFlowInstNodesLeavesOnlyTheLastNodesOffIsolatedNodesToDo() throws Exception {
        flow("T");
        // T3 sits on the isolated node ISO after T1, and T2 is preset to C, so the expected N on
        // T2 shows that the state is recomputed.
        insert("WF_NODE_INSTANCE", "T3", "T", "ISO", "T1", "N", "u1", "d1", null);
        jdbc.update("update WF_NODE_INSTANCE set NODE_STATE = 'C' where NODE_INST_ID = 'T2'");
        mvc.perform(get("/flow/data/dealFlowInstNodes").param("flowInstId", "T"))
                .andExpect(jsonPath("$.data").value("组装待办流程实例节点信息成功！"));
        // T1 has successors, so C; T2 has none and C is not isolated, so N; T3 has none but is
        // isolated, so C.
        assertEquals("C", node("NODE_STATE", "T1"));
        assertEquals("N", node("NODE_STATE", "T2"));
        assertEquals("C", node("NODE_STATE", "T3"));
    }

    @Test
    void batchDealFlowInstNodesTakesTheNeededFlows() throws Exception {
        flow("BT");
        need("F_NEED_FLOWTASK", "BT");
        postJson("/flow/data/batch/dealFlowInstNodes", "{}")
                .andExpect(jsonPath("$.data").value("批量组装待办流程实例成功：1条"));
        // BT1 is the predecessor of BT2, so it is expected to be handled.
        assertEquals("C", node("NODE_STATE", "BT1"));
    }

    @Test
    void dealSmsIdeaMovesTheOpinionsAndSmsOfTheNeededFlows() throws Exception {
        flow("M");
        // Only Mi1 carries flow M's tag Mtag, set by flow("M"), so Mi2 keeps u1; the SMS row on M2
        // is remapped by flow id.
        insert("WF_OPT_IDEA", "Mi1", "Mtag", "M1", "u1", "d1", "同意");
        insert("WF_OPT_IDEA", "Mi2", "other", "M1", "u1", "d1", "同意");
        insert("WF_SMS_RECORD", "Ms1", "M", "M2", "u1", "短信");
        need("F_NEED_FLOWSMS", "M");
        postJson("/flow/data/dealsmsidea", "{}").andExpect(jsonPath("$.data").value("处理过程和短信记录成功：1条"));
        assertEquals("U1", value("select USER_CODE from WF_OPT_IDEA where IDEA_ID = ?", "Mi1"));
        assertEquals("D1", value("select UNIT_CODE from WF_OPT_IDEA where IDEA_ID = ?", "Mi1"));
        assertEquals("u1", value("select USER_CODE from WF_OPT_IDEA where IDEA_ID = ?", "Mi2"));
        assertEquals("U1", value("select USER_CODE from WF_SMS_RECORD where SMS_ID = ?", "Ms1"));
    }

    @Test
    void unknownFlowAnswersWithFailure() throws Exception {
        // Each single-flow endpoint is expected to answer with its own failure message for an
        // unknown id, and the batch endpoint to list the failing id after a semicolon.
        mvc.perform(get("/flow/data/preDealFlowInfo").param("flowInstId", "none"))
                .andExpect(jsonPath("$.message").value("预处理流程实例信息失败！"));
        mvc.perform(get("/flow/data/dealInComeToDispatchDoc").param("flowInstId", "none"))
                .andExpect(jsonPath("$.message").value("收文信息为空！"));
        mvc.perform(get("/flow/data/dealFlowInstNodes").param("flowInstId", "none"))
                .andExpect(jsonPath("$.message").value("none流程实例信息为空！"));
        postJson("/flow/data/batch/dealInDispatchDoc", "{\"flowInstIds\":[\"none\"]}")
                .andExpect(jsonPath("$.data").value(";批量预处理办结收文转发文流程失败：[none]"));
    }

    @Test
    void dubboClientListsTheNodesOfABusiness() {
        insert("WF_OPT_NODE", "ON1", "OPT1", "起草");
        insert("WF_OPT_NODE", "ON2", "OPT1", "审核");
        insert("WF_OPT_NODE", "ON3", "OPT2", "归档");
        // Builds a second context from DubboConfigClient and closes it when done.
        try (AnnotationConfigApplicationContext client = new AnnotationConfigApplicationContext(DubboConfigClient.class)) {
            List<OptNode> nodes = client.getBean(OptDefine.class).listOptNodeByOptId("OPT1");
            // OPT2's node is excluded, and OPT_NODE_ID order puts ON2 second.
            assertEquals(2, nodes.size());
            assertEquals("审核", nodes.get(1).getOptName());
        }
    }
}
