/*
 * Exposes FlowEngine over HTTP under /flow. User endpoints take the caller's name from the OAuth2
 * authentication, while /admin endpoints act on any task, user or category given in the request.
 * Most endpoints delegate straight to FlowEngine and wrap results with Response.success; /images
 * builds a PNG of a running process directly from the Flowable services.
 */
package cn.talrador.core.flow;

import cn.talrador.core.flow.bean.ApprovalRequest;
import cn.talrador.core.flow.bean.FlowRequest;
import cn.talrador.core.web.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.flowable.bpmn.model.BpmnModel;
import org.flowable.engine.HistoryService;
import org.flowable.engine.ProcessEngine;
import org.flowable.engine.ProcessEngineConfiguration;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.runtime.Execution;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.image.ProcessDiagramGenerator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/flow")
public class FlowService {
    @Autowired
    private RuntimeService runtimeService;


    @Autowired
    private TaskService taskService;

    @Autowired
    private ProcessEngine processEngine;

    @Autowired
    RepositoryService repositoryService;

    @Autowired
    HistoryService historyService;

    @Autowired
    FlowEngine flowEngine;

    /**
     * Returns the caller's authentication object as received.
     */
    @RequestMapping(value = "/user", method = RequestMethod.GET)
    public Object name(OAuth2Authentication user) throws Exception {
        return user;
    }

    @RequestMapping(value = "/admin/clean", method = RequestMethod.POST)
    public Object clean(OAuth2Authentication user, @RequestParam(defaultValue = "ALL") String category) throws Exception {
        flowEngine.clean(category);
        return "OK";
    }

    @RequestMapping(value = "/admin/refresh", method = RequestMethod.POST)
    public Object refresh(OAuth2Authentication user) throws Exception {
        flowEngine.refresh();
        return Response.success("重新加载流程成功");
    }

    @RequestMapping(value = "/create", method = RequestMethod.POST)
    public Object start(OAuth2Authentication user, @RequestBody FlowRequest request) throws Exception {
        ProcessInstance processInstance = flowEngine.start(user.getName(),request);
        return Response.success(processInstance.getId());
    }

    @RequestMapping(value = "/submit", method = RequestMethod.POST)
    public Object submit(OAuth2Authentication user, @RequestBody FlowRequest request) throws Exception {
        flowEngine.submit(user.getName(), request);
        return Response.success("提交审批成功");
    }

    /**
     * The task parameter is a task id; FlowEngine rejects it unless the caller is its assignee.
     */
    @RequestMapping(value = "/process", method = RequestMethod.POST)
    public Object process(OAuth2Authentication user, @RequestParam String task, @RequestBody ApprovalRequest request) throws Exception {
        flowEngine.checkUserProcess(user.getName(),task,request);
        return Response.success("处理成功");
    }

    /**
     * Takes no authentication parameter: the task is processed whoever calls, and history records
     * the task's assignee.
     */
    @RequestMapping(value = "/admin/process", method = RequestMethod.POST)
    public Object directProcess(@RequestParam String task, @RequestBody ApprovalRequest request) throws Exception {
        flowEngine.directProcess(task,request);
        return Response.success("处理成功");
    }

    @RequestMapping(value = "/admin/terminate", method = RequestMethod.POST)
    public Object terminate(OAuth2Authentication user, @RequestBody FlowRequest request) throws Exception {
        flowEngine.terminate(user.getName(),request);
        return Response.success("终止成功");
    }

    /**
     * Both user and task accept "ALL": user ALL lists every assignee's tasks, and task ALL skips
     * the exact-name filter. page is 1-based and defaults to the first page of 10.
     */
    @RequestMapping(value = "/admin/tasks", method = RequestMethod.GET)
    public Object list(@RequestParam String user, @RequestParam(defaultValue = "1") int page, @RequestParam(defaultValue = "10") int size, @RequestParam(defaultValue = "ALL") String task) {
        if (task.equals("ALL")) {
            return flowEngine.list(user,page,size);
        } else {
            return flowEngine.list(user,page,size,task);
        }
    }

    @RequestMapping(value = "/tasks", method = RequestMethod.GET)
    public Object getSelfList(OAuth2Authentication user, @RequestParam(defaultValue = "1") int page, @RequestParam(defaultValue = "10") int size, @RequestParam(defaultValue = "ALL") String task) {
        if (task.equals("ALL")) {
            return flowEngine.list(user.getName(),page,size);
        } else {
            return flowEngine.list(user.getName(),page,size,task);
        }
    }

    @RequestMapping(value = "/history", method = RequestMethod.GET)
    public Object history(OAuth2Authentication user, @RequestParam String category, @RequestParam String key) {
        return flowEngine.getProcessHistory(category,key);
    }

    /**
     * Writes a PNG of the process diagram with the current activities highlighted. The instance is
     * looked up with the same category-key business key that FlowEngine builds, so the two formats
     * must stay in step. When no instance is running, it returns without writing a body or setting
     * a content type.
     */
    @RequestMapping(value = "/images", method = RequestMethod.GET)
    public void image(HttpServletResponse response, @RequestParam String category, @RequestParam String key) throws IOException {
        ProcessInstance pi = runtimeService.createProcessInstanceQuery().processInstanceBusinessKey(category+"-"+key).singleResult();
        if (pi == null)
            return;
        String instanceId = pi.getId();

        List<Execution> executions = runtimeService.createExecutionQuery()
                .processInstanceId(instanceId)
                .list();

        List<String> activityIds = new ArrayList<>();
        // Left empty, so no sequence flows are highlighted.
        List<String> flows = new ArrayList<>();
        // An instance can have several executions, e.g. on parallel branches, so active activity
        // ids are gathered from each one.
        for (Execution exe : executions) {
            List<String> ids = runtimeService.getActiveActivityIds(exe.getId());
            activityIds.addAll(ids);
        }

        BpmnModel bpmnModel = repositoryService.getBpmnModel(pi.getProcessDefinitionId());

        ProcessEngineConfiguration engconf = processEngine.getProcessEngineConfiguration();

        ProcessDiagramGenerator diagramGenerator = engconf.getProcessDiagramGenerator();

        InputStream in = diagramGenerator.generateDiagram(bpmnModel, "png",
                activityIds, flows, engconf.getActivityFontName(), engconf.getLabelFontName(),
                engconf.getAnnotationFontName(), engconf.getClassLoader(), 1.0, true);

        ServletOutputStream stream = null;

        // The content type is set before the output stream is obtained and before any byte is
        // written.
        response.setContentType("image/png");

        try {

            byte[] buf = new byte[1024];

            int length = 0;

            stream = response.getOutputStream();

            // Copies the diagram in 1 KB chunks until read returns -1 at end of stream.
            while ((length = in.read(buf)) != -1) {

                stream.write(buf, 0, length);
            }

        } finally {

            // The finally block closes the diagram stream and the response stream even when
            // copying fails.
            if (in != null) {

                in.close();

            }

            if (stream != null) {

                stream.close();

            }
        }
    }
}
