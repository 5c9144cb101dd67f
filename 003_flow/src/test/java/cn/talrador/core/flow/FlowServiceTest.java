/*
 * Boots the flow module as a JWT resource server and drives its HTTP endpoints through MockMvc as
 * alice, bob, manager and admin, each with a token from SecurityHelper. The Callback bean appends
 * each event that comes with data to the static events list. refresh() reloads the processes
 * before each test and then clears that list. The tests cover deployment, the approval path with
 * history and callbacks, task paging, admin actions, diagrams, termination, cleaning and the
 * current user.
 */
package cn.talrador.core.flow;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.talrador.core.Application;
import cn.talrador.core.flow.bean.FlowEvent;
import cn.talrador.core.flow.config.CallbackHandler;
import cn.talrador.core.security.annotation.EnableJwtTokenStore;
import cn.talrador.core.utils.SecurityHelper;

import com.jayway.jsonpath.JsonPath;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cloud.stream.binder.test.TestChannelBinderConfiguration;
import org.springframework.context.annotation.Import;
import org.springframework.http.MediaType;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableResourceServer;
import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configurers.ResourceServerSecurityConfigurer;
import org.springframework.stereotype.Component;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest(classes = FlowServiceTest.App.class)
@AutoConfigureMockMvc
class FlowServiceTest {

    /**
     * Static because Spring creates the Callback bean and the test does not hold it, so the two
     * can reach the same list only this way.
     */
    static final List<FlowEvent> events = new CopyOnWriteArrayList<>();

    /**
     * The resource id flow matches the audience that getJwtToken puts in every test token.
     * TestChannelBinderConfiguration binds Spring Cloud Stream channels in memory, so no broker is
     * needed.
     */
    @Application
    @EnableResourceServer
    @EnableJwtTokenStore
    @Import(TestChannelBinderConfiguration.class)
    static class App extends ResourceServerConfigurerAdapter {
        public void configure(ResourceServerSecurityConfigurer resources) {
            resources.resourceId("flow");
        }

        public void configure(HttpSecurity http) throws Exception {
            http.requestMatchers().antMatchers("/flow/**").and().authorizeRequests().anyRequest().authenticated();
        }
    }

    @Component
    static class Callback implements CallbackHandler {
        public void call(String endpoint) {
        }

        public void call(String endpoint, Object data) {
            // Every recorded event must come for the leave process's callback endpoint.
            assertEquals("http://localhost:8080/leave/callback", endpoint);
            events.add((FlowEvent) data);
        }
    }

    @Autowired
    MockMvc mvc;
    @Autowired
    RepositoryService repositoryService;
    @Autowired
    RuntimeService runtimeService;

    ResultActions call(String user, String method, String url, String body) throws Exception {
        // Any method other than GET is sent as POST, and the body is attached even to a GET. The
        // user argument becomes the token's user name, so it decides who the service sees.
        return mvc.perform((method.equals("GET") ? get(url) : post(url)).header("Authorization", SecurityHelper.getJwtToken("1", user, "flow"))
                .contentType(MediaType.APPLICATION_JSON).content(body));
    }

    String flow(String key) {
        // flow("k1") gives category leave, businessKey k1 and form days 3; the key is pasted in
        // unescaped, so it must not contain quotes.
        return "{\"category\":\"leave\",\"businessKey\":\"" + key + "\",\"form\":{\"days\":3}}";
    }

    String decision(String action) {
        // The action must be an ApprovalActions name such as APPROVE; the same text is sent as the
        // comment.
        return "{\"action\":\"" + action + "\",\"comment\":\"" + action + "\",\"form\":{}}";
    }

    String managerTask(String key) throws Exception {
        // Keeps only the tasks whose form.businessKey equals the key and returns the first id.
        // ids.get(0) throws when no task matches, for example after the flow has been approved.
        String body = call("manager", "GET", "/flow/tasks?size=50", "").andReturn().getResponse().getContentAsString();
        List<String> ids = JsonPath.read(body, "$.content[?(@.form.businessKey == '" + key + "')].taskId");
        return ids.get(0);
    }

    void createAndSubmit(String key) throws Exception {
        // create must come before submit; together they raise the START and CREATE events.
        call("alice", "POST", "/flow/create", flow(key)).andExpect(jsonPath("$.data").isNotEmpty());
        call("alice", "POST", "/flow/submit", flow(key)).andExpect(jsonPath("$.data").value("提交审批成功"));
    }

    @BeforeEach
    void refresh() throws Exception {
        // Clearing comes after the reload, so events from earlier tests or from the reload are not
        // counted.
        call("admin", "POST", "/flow/admin/refresh", "").andExpect(jsonPath("$.data").value("重新加载流程成功"));
        events.clear();
    }

    @Test
    void refreshDeploysOnce() throws Exception {
        // refresh() has already reloaded once, and a second reload must still leave exactly one
        // leave deployment.
        call("admin", "POST", "/flow/admin/refresh", "");
        assertEquals(1, repositoryService.createDeploymentQuery().deploymentCategory("leave").count());
    }

    @Test
    void approvalFlowWritesHistoryAndCallsBack() throws Exception {
        createAndSubmit("k1");
        // A request with an unknown category fails with an exception that reaches MockMvc.
        assertThrows(Exception.class, () -> call("alice", "POST", "/flow/create", "{\"category\":\"none\",\"businessKey\":\"x\",\"form\":{}}"));
        String task = managerTask("k1");
        assertThrows(Exception.class, () -> call("bob", "POST", "/flow/process?task=" + task, decision("APPROVE")));
        call("manager", "POST", "/flow/process?task=" + task, decision("APPROVE")).andExpect(jsonPath("$.data").value("处理成功"));
        // History is newest first: the approval 同意 comes before the submission 提交, and the
        // submission row holds alice.
        call("alice", "GET", "/flow/history?category=leave&key=k1", "")
                .andExpect(jsonPath("$.data[*].action").value(org.hamcrest.Matchers.contains("同意", "提交")))
                .andExpect(jsonPath("$.data[1].approvalUserId").value("alice"));
        assertEquals(List.of("START", "CREATE", "APPROVE", "COMPLETED"), events.stream().map(e -> e.getEventType().name()).collect(Collectors.toList()));
        assertEquals("k1", events.get(3).getBusinessKey());
        // The engine's business key is the category, a hyphen and the key (leave-k1), while the
        // events carry k1. A count of zero shows that one approval ended the process.
        assertEquals(0, runtimeService.createProcessInstanceQuery().processInstanceBusinessKey("leave-k1").count());
    }

    @Test
    void taskListsPageAndAdminProcess() throws Exception {
        createAndSubmit("p1");
        createAndSubmit("p2");
        // page=1 with size=1 returns one of manager's two tasks, while totalElements still counts
        // both.
        call("manager", "GET", "/flow/tasks?page=1&size=1", "").andExpect(jsonPath("$.totalElements").value(2))
                .andExpect(jsonPath("$.content.length()").value(1));
        call("admin", "GET", "/flow/admin/tasks?user=ALL&page=2&size=1", "").andExpect(jsonPath("$.content.length()").value(1));
        call("admin", "GET", "/flow/admin/tasks?user=manager&task=审批", "").andExpect(jsonPath("$.totalElements").value(2));
        // An admin can reject manager's task; the rejection returns p1 to alice as her first task.
        call("admin", "POST", "/flow/admin/process?task=" + managerTask("p1"), decision("REJECT"));
        call("alice", "GET", "/flow/tasks", "").andExpect(jsonPath("$.content[0].form.businessKey").value("p1"));
    }

    @Test
    void diagramTerminateAndClean() throws Exception {
        createAndSubmit("d1");
        byte[] png = call("alice", "GET", "/flow/images?category=leave&key=d1", "").andReturn().getResponse().getContentAsByteArray();
        // A PNG file begins with byte 0x89 followed by the ASCII letters PNG, so bytes 1 to 3
        // confirm the format.
        assertEquals("PNG", new String(png, 1, 3));
        call("admin", "POST", "/flow/admin/terminate", flow("d1")).andExpect(jsonPath("$.data").value("终止成功"));
        call("alice", "GET", "/flow/history?category=leave&key=d1", "").andExpect(jsonPath("$.data[0].action").value("终止"));
        createAndSubmit("d2");
        // Cleaning removes the leave deployments and every running instance, d2 included; the next
        // refresh() deploys leave again.
        call("admin", "POST", "/flow/admin/clean?category=leave", "");
        assertEquals(0, repositoryService.createDeploymentQuery().deploymentCategory("leave").count());
        assertEquals(0, runtimeService.createProcessInstanceQuery().count());
        // This process is deployed straight through RepositoryService, and its receive task keeps
        // the instance running. The image is then found by category wait and key w1, which match
        // business key wait-w1.
        repositoryService.createDeployment().addString("wait.bpmn20.xml", "<definitions xmlns='http://www.omg.org/spec/BPMN/20100524/MODEL'"
                + " xmlns:di='http://www.omg.org/spec/BPMN/20100524/DI' xmlns:dc='http://www.omg.org/spec/DD/20100524/DC' targetNamespace='t'>"
                + "<process id='wait' isExecutable='true'><startEvent id='s'/><sequenceFlow id='f' sourceRef='s' targetRef='r'/><receiveTask id='r'/></process>"
                + "<di:BPMNDiagram><di:BPMNPlane bpmnElement='wait'><di:BPMNShape bpmnElement='s'><dc:Bounds x='0' y='0' width='30' height='30'/></di:BPMNShape>"
                + "<di:BPMNShape bpmnElement='r'><dc:Bounds x='60' y='0' width='100' height='60'/></di:BPMNShape></di:BPMNPlane></di:BPMNDiagram></definitions>").deploy();
        runtimeService.startProcessInstanceByKey("wait", "wait-w1");
        png = call("alice", "GET", "/flow/images?category=wait&key=w1", "").andReturn().getResponse().getContentAsByteArray();
        assertEquals("PNG", new String(png, 1, 3));
    }

    @Test
    void userIsTheCallersAuthentication() throws Exception {
        call("alice", "GET", "/flow/user", "").andExpect(jsonPath("$.name").value("alice"));
        mvc.perform(get("/flow/user")).andExpect(status().isUnauthorized());
    }
}
