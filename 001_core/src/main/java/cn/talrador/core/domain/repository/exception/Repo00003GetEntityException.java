/*
 * Business exception coded CORE_DOMAIN_REPO_00003 for a failure while fetching an entity snapshot;
 * it stores the type name and id, in that constructor order, and shows both in the message.
 */
package cn.talrador.core.domain.repository.exception;

import cn.talrador.core.exception.BizException;

public class Repo00003GetEntityException extends BizException {
    private final String entityId;
    private final String typeName;

    public Repo00003GetEntityException(String typeName, String id){
        this.entityId = id;
        this.typeName = typeName;
    }

    @Override
    public String getCode() {
        return "CORE_DOMAIN_REPO_00003";
    }

    @Override
    public String getMessage() {
        return "获取实体快照[type:" + typeName + " id:" + entityId + "]异常.";
    }
}
