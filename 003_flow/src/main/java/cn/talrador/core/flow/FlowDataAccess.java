/*
 * Stores and reads approval history rows in the flow_approval_history table through Spring's
 * JdbcTemplate. FlowEngine writes one row per submit, approval action or termination, and reads
 * the rows back by category and business id.
 */
package cn.talrador.core.flow;

import cn.talrador.core.flow.model.ApprovalHistory;
import cn.talrador.core.utils.IdHelper;
import cn.talrador.core.web.Response;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class FlowDataAccess {
    @Autowired
    JdbcTemplate jdbc;

    /**
     * The row key is a freshly generated UUID and the approval date is the current time, so
     * callers set neither. The return value is the row count from update, which is 1 for a
     * successful insert.
     */
    public int insertApprovalHistory(ApprovalHistory apr) {
        String id = IdHelper.getUUID();
        String sql = "insert into flow_approval_history(approval_id,business_id,category,process_id,task_id,action,comment,approval_date,approval_user_id) values (?,?,?,?,?,?,?,?,?)";
        int success = jdbc.update(sql, new Object[] { id, apr.getBusinessId(),
                apr.getCategory(), apr.getProcessId(), apr.getTaskId(),
                apr.getAction(), apr.getComment(), new Date(),
                apr.getApprovalUserId() });
        return success;
    }

    public Response getApprovalHistory(String category, String businessId) {
        String sql = "select approval_id,business_id,category,process_id,task_id,action,comment,approval_date,approval_user_id,approval_user_name from flow_approval_history where category=? and business_id=? order by approval_date desc";
        List<Map<String, Object>> list = Lists.newArrayList();
        // Each row becomes a map with camelCase keys, listed newest first. Values joined with an
        // empty string take their text form, so a SQL NULL in action, date or user id comes back
        // as the text "null", while comment and user name stay null.
        jdbc.query(sql, new Object[] { category, businessId }, rs -> {
            Map<String,Object> map = Maps.newHashMap();
            map.put("action",  rs.getObject("action") + "");
            map.put("comment", rs.getString("comment"));
            map.put("approvalDate", rs.getObject("approval_date") + "");
            map.put("approvalUserId", rs.getObject("approval_user_id") + "");
            map.put("approvalUserName", rs.getString("approval_user_name"));
            list.add(map);
        });
        return Response.success(list);
    }

}
