/*
 * Wraps the Flowable engine for category-based approval flows. refresh deploys the BPMN files
 * listed in a JSON mapping, start opens a process instance keyed by category and business key,
 * submit and process complete the current task, terminate deletes the instance, and list pages
 * through open tasks. Submit, process and terminate each write a history row through
 * FlowDataAccess. When a CallbackHandler bean exists, submit and process also send a FlowEvent to
 * the endpoint held in the instance's "callback" data object before completing the task. The
 * mapping from category to process name is read from flow.repo once and cached until refresh
 * clears it, and a process must be started before submit or process can find a task in it.
 */
package cn.talrador.core.flow;

import cn.talrador.core.flow.bean.ApprovalRequest;
import cn.talrador.core.flow.bean.FlowConfig;
import cn.talrador.core.flow.bean.FlowEvent;
import cn.talrador.core.flow.bean.FlowRequest;
import cn.talrador.core.flow.config.CallbackHandler;
import cn.talrador.core.flow.exception.ProcessNotFoundException;
import cn.talrador.core.flow.exception.TaskNotFoundException;
import cn.talrador.core.flow.model.ApprovalHistory;
import cn.talrador.core.web.Response;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.flowable.engine.ProcessEngine;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.repository.DeploymentBuilder;
import org.flowable.engine.repository.DeploymentQuery;
import org.flowable.engine.runtime.DataObject;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.task.api.Task;
import org.flowable.task.api.TaskQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;
import org.springframework.util.FileCopyUtils;

@Component
public class FlowEngine {
    private final static Logger log = LoggerFactory.getLogger(FlowEngine.class);
    private final ObjectMapper mapper = new ObjectMapper();
    private final PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
    /**
     * Holds the category-to-FlowConfig mapping, loaded lazily by getFlowMapping; null means it is
     * reread from mapping.json on next use.
     */
    private Map<String, FlowConfig> mappingCache;

    @Value("${flow.repo}")
    private String flowRepo;
    @Autowired
    RepositoryService repositoryService;
    @Autowired
    RuntimeService runtimeService;
    @Autowired
    TaskService taskService;
    @Autowired
    ProcessEngine processEngine;
    @Autowired
    FlowDataAccess flowDataAccess;

    /**
     * This bean is optional: without a CallbackHandler the callback data object is still read, but
     * no event is sent.
     */
    @Autowired(required = false)
    CallbackHandler callbackHandler;

    /**
     * "ALL" removes every running process instance and then every deployment. Any other value is
     * taken as a deployment category: for each deployment in it, the instances started from it are
     * deleted first, so the non-cascading deleteDeployment call meets no running instances of it.
     */
    public void clean(String category) throws IOException {
        if (category.equals("ALL")) {
            runtimeService.createProcessInstanceQuery().list()
                    .forEach(p -> runtimeService.deleteProcessInstance(
                            p.getId(), ""));
            repositoryService.createDeploymentQuery().list()
                    .forEach(d -> repositoryService.deleteDeployment(d.getId()));
        } else {
            repositoryService.createDeploymentQuery()
                    .deploymentCategory(category).list().forEach(d -> {
                        runtimeService
                                .createProcessInstanceQuery()
                                .deploymentId(d.getId())
                                .list()
                                .forEach(
                                        p -> runtimeService
                                                .deleteProcessInstance(
                                                        p.getId(), ""));
                        repositoryService.deleteDeployment(d.getId());
                    });

        }
    }

    public void refresh() throws IOException {
        {
            // Clearing the cache makes getFlowMapping reread mapping.json, so edits to the mapping
            // take effect on this refresh.
            mappingCache = null;
            Map<String, FlowConfig> mapping = getFlowMapping();
            DeploymentQuery query = repositoryService.createDeploymentQuery();
            for (String key : mapping.keySet()) {
                FlowConfig flowConfig = mapping.get(key);
                // The deployment key joins category and process name, e.g. category leave with
                // process leaveApproval gives leave-leaveApproval. A key already deployed is
                // skipped, so refresh only adds new category/process pairs and does not redeploy a
                // changed BPMN file under the same names.
                String deployKey = key + "-" + flowConfig.getProcessName();
                DeploymentQuery deploymentQuery = query
                        .deploymentKey(deployKey);
                if (deploymentQuery.count() == 0L) {
                    DeploymentBuilder deploymentBuild = repositoryService
                            .createDeployment();
                    Resource bpmn = resolver.getResource(flowRepo + "/bpmn20/"
                            + flowConfig.getProcessName() + ".bpmn20.xml");
                    if (bpmn != null) {
                        deploymentBuild
                                .category(key)
                                .key(deployKey)
                                .addBytes(
                                        flowConfig.getProcessName()
                                                + ".bpmn20.xml",
                                        FileCopyUtils.copyToByteArray(bpmn.getInputStream()));
                        deploymentBuild.deploy();
                        log.info("处理流程:[" + key + "]部署成功");
                    }
                } else {
                    log.info("处理流程:[" + key + "]已经存在");
                }
            }
            log.info("共加载:"
                    + repositoryService.createDeploymentQuery().count() + "个流程");
        }
    }

    /**
     * Throws ProcessNotFoundException when the category has no mapping entry. The request form is
     * extended in place with requestUser, category and businessKey and passed as the starting
     * process variables; process later reads category and businessKey back from these variables.
     */
    public ProcessInstance start(String userName, FlowRequest request)
            throws Exception {
        String processKey = getProcessNameByCategory(request.getCategory());
        Map<String, Object> map = request.getForm();
        map.put("requestUser", userName);
        map.put("category", request.getCategory());
        map.put("businessKey", request.getBusinessKey());
        // Example: category leave and business key 42 give the instance business key leave-42,
        // which submit, terminate and the image endpoint all look up by.
        String categoryBusinessKey = getCategoryBusinessKey(
                request.getCategory(), request.getBusinessKey());
        ProcessInstance processInstance = runtimeService
                .startProcessInstanceByKey(processKey, categoryBusinessKey,
                        map);
        return processInstance;
    }

    /**
     * Completes the caller's task on the instance for this category and business key, throwing
     * TaskNotFoundException when the caller has no such task. The history row and callback come
     * before completion, so both refer to the task while it is still current.
     */
    public void submit(String userName, FlowRequest request) {
        Task task = getTaskByUserNameAndBusinessKey(userName,
                getCategoryBusinessKey(request.getCategory(), request.getBusinessKey()));
        ApprovalHistory history = new ApprovalHistory();
        history.setAction(ApprovalActions.CREATE.getName());
        history.setApprovalUserId(userName);
        history.setBusinessId(request.getBusinessKey());
        history.setProcessId(task.getProcessInstanceId());
        history.setComment("提交审批");
        history.setCategory(request.getCategory());
        history.setTaskId(task.getId());
        flowDataAccess.insertApprovalHistory(history);

        FlowEvent event = new FlowEvent();
        event.setBusinessKey(request.getBusinessKey());
        event.setCategory(request.getCategory());
        event.setEventType(ApprovalActions.CREATE);
        event.setProcessInstanceId(task.getProcessInstanceId());
        event.setForm(request.getForm());
        event.setUserName(task.getAssignee());
        event.setUserComment("提交审批");

        // The data object is read even without a handler. With a handler present, the process
        // definition needs a callback data object, since its value is dereferenced.
        DataObject callbackEndpoint = runtimeService.getDataObject(task.getExecutionId(), "callback");
        if (callbackHandler != null) {
            callbackHandler.call(callbackEndpoint.getValue().toString(), event);
        }

        // Completing with the request form sets its entries as process variables for the following
        // steps.
        taskService.complete(task.getId(), request.getForm());
    }

    /**
     * Runs process with no assignee check; FlowService exposes it under the admin path.
     */
    public void directProcess(String taskId, ApprovalRequest request) {
        process(taskId, request);
    }

    /**
     * Only the task's assignee may act. An unknown task id and a task owned by someone else both
     * raise TaskNotFoundException.
     */
    public void checkUserProcess(String user, String taskId, ApprovalRequest request){
        Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
        if (task != null && user.equals(task.getAssignee())) {
            process(taskId, request);
        } else {
            throw new TaskNotFoundException("当前处理阶段归属错误");
        }
    }

    /**
     * Throws ProcessNotFoundException if no running instance has the composite business key. The
     * history row carries an empty task id because the whole instance, not one task, is removed.
     */
    public void terminate(String userName, FlowRequest request) {
        ProcessInstance instance = runtimeService
                .createProcessInstanceQuery()
                .processInstanceBusinessKey(
                        getCategoryBusinessKey(request.getCategory(), request.getBusinessKey()))
                .singleResult();
        if (instance == null) {
            throw new ProcessNotFoundException(request.getBusinessKey() + " 流程未发现");
        }
        ApprovalHistory history = new ApprovalHistory();
        history.setAction(ApprovalActions.TERMINATION.getName());
        history.setApprovalUserId(userName);
        history.setBusinessId(request.getBusinessKey());
        history.setProcessId(instance.getId());
        history.setComment("流程终止");
        history.setCategory(request.getCategory());
        history.setTaskId("");
        flowDataAccess.insertApprovalHistory(history);

        runtimeService.deleteProcessInstance(instance.getId(), "管理员关闭流程");
    }

    /**
     * "ALL" drops the assignee filter, and the name pattern % matches any task name, so this lists
     * every open task of the user or of everyone.
     */
    public PageImpl list(String user, int page, int size) {
        TaskQuery taskQuery;
        if (!user.equals("ALL")) {
            taskQuery = taskService.createTaskQuery().taskAssignee(user)
                    .taskNameLike("%");
        } else {
            taskQuery = taskService.createTaskQuery().taskNameLike("%");
        }
        return getPaginationTasks(page, size, taskQuery);
    }

    /**
     * Works like the other list, but the task name must match exactly.
     */
    public PageImpl list(String user, int page, int size, String taskName) {
        TaskQuery taskQuery;
        if (!user.equals("ALL")) {
            taskQuery = taskService.createTaskQuery().taskAssignee(user)
                    .taskName(taskName);
        } else {
            taskQuery = taskService.createTaskQuery().taskName(taskName);
        }
        return getPaginationTasks(page, size, taskQuery);
    }

    // page is 1-based
    private PageImpl getPaginationTasks(int page, int size, TaskQuery taskQuery) {
        long count = taskQuery.count();
        // Example: page 3 with size 10 skips 20 tasks and returns tasks 21 to 30, newest created
        // first. The total comes from count, taken before listing.
        List<Task> tasks = taskQuery.orderByTaskCreateTime().desc()
                .listPage((page - 1) * size, size);
        List<Map<String, Object>> result = tasks.stream().map(t -> {
            Map<String, Object> taskInfo = Maps.newHashMap();
            taskInfo.put("taskId", t.getId());
            taskInfo.put("assignee", t.getAssignee());
            // form holds every variable visible to the task: the start form plus whatever later
            // completions added.
            taskInfo.put("form", taskService.getVariables(t.getId()));
            return taskInfo;
        }).collect(Collectors.toList());
        // PageRequest is zero-based, so the 1-based page is shifted down by one. Math.max keeps a
        // page of 0 or below from giving a negative page index.
        PageImpl pageResult = new PageImpl(result, PageRequest.of(Math.max(page - 1, 0), size), count);
        return pageResult;
    }

    public Response getProcessHistory(String category, String businessKey) {
        return flowDataAccess.getApprovalHistory(category, businessKey);
    }

    private String getProcessNameByCategory(String category) throws Exception {
        Map<String, FlowConfig> mapping = getFlowMapping();
        if (!mapping.containsKey(category))
            throw new ProcessNotFoundException(category + " 流程未发现");
        return mapping.get(category).getProcessName();
    }

    /**
     * getFile needs mapping.json to resolve to a file on disk, so a mapping packed inside a jar
     * cannot be read this way. The result stays in mappingCache until refresh clears it.
     */
    private Map<String, FlowConfig> getFlowMapping() throws IOException {
        if (mappingCache == null) {
            Resource mappingResource = resolver.getResource(flowRepo
                    + "/mapping.json");
            mappingCache = mapper
                    .readValue(
                            mappingResource.getFile(),
                            new TypeReference<Map<String, FlowConfig>>() {
                            });
        }
        return mappingCache;
    }

    /**
     * The business key passed here is the composite category-businessKey value, not the bare
     * business key.
     */
    private Task getTaskByUserNameAndBusinessKey(String userName,
            String businessKey) {
        Task task = taskService.createTaskQuery()
                .processInstanceBusinessKey(businessKey)
                .taskAssignee(userName).singleResult();
        if (task == null) {
            throw new TaskNotFoundException("业务主键[" + businessKey + "]中不存在【"
                    + userName + "]的任务");
        }
        return task;
    }

    // process instances are keyed by "<category>-<businessKey>"
    private String getCategoryBusinessKey(String category, String businessKey){
        return category + "-" + businessKey;
    }

    private void process(String taskId, ApprovalRequest request) {
        Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
        // Reads the task's current variables, which include the category and businessKey set in
        // start. The history row and event take those two values from here rather than from the
        // request.
        Map<String, Object> form = taskService.getVariables(taskId);
        form.put("action", request.getAction().toString());
        Map<String, Object> requestForm = request.getForm();
        Map<String, Object> allForm = Maps.newHashMap();
        allForm.putAll(form);
        // Request values override stored ones on the same key, e.g. stored amount 100 and request
        // amount 120 give 120 in allForm. The action string is included as well, so completion
        // stores it as a process variable.
        allForm.putAll(requestForm);

        ApprovalHistory history = new ApprovalHistory();
        history.setAction(request.getAction().getName());
        // The approver recorded is the task's assignee, not the caller, which matters on the admin
        // path where no user is checked.
        history.setApprovalUserId(task.getAssignee());
        history.setBusinessId(form.get("businessKey").toString());
        history.setProcessId(task.getProcessInstanceId());
        history.setComment(request.getComment());
        history.setCategory(form.get("category").toString());
        history.setTaskId(task.getId());
        flowDataAccess.insertApprovalHistory(history);

        FlowEvent event = new FlowEvent();
        event.setBusinessKey(form.get("businessKey").toString());
        event.setCategory(form.get("category").toString());
        event.setEventType(request.getAction());
        event.setProcessInstanceId(task.getProcessInstanceId());
        event.setForm(allForm);
        event.setUserName(task.getAssignee());
        event.setUserComment(request.getComment());

        DataObject callbackEndpoint = runtimeService.getDataObject(task.getExecutionId(), "callback");
        if (callbackHandler != null) {
            callbackHandler.call(callbackEndpoint.getValue().toString(), event);
        }

        taskService.complete(taskId, allForm);
    }
}
