/*
 * Business exception coded CORE_DOMAIN_QUERY_00001, carrying no state, whose message says direct
 * queries are disallowed and a Query request should be sent.
 */
package cn.talrador.core.domain.query.exception;

import cn.talrador.core.exception.BizException;

public class Query00001NotAllowException extends BizException {
    @Override
    public String getCode() {
        return "CORE_DOMAIN_QUERY_00001";
    }

    @Override
    public String getMessage() {
        return "当前系统设置不允许直接查询,请发送Query请求";
    }
}
