/*
 * Business exception coded CORE_DOMAIN_REPO_00001 for a repository failing to persist an entity;
 * it stores the type name and id, in that constructor order, and shows both in the message.
 */
package cn.talrador.core.domain.repository.exception;

import cn.talrador.core.exception.BizException;

public class Repo00001StoreEventException extends BizException {
    private final String entityId;
    private final String typeName;

    public Repo00001StoreEventException(String typeName, String id){
        this.entityId = id;
        this.typeName = typeName;
    }

    @Override
    public String getCode() {
        return "CORE_DOMAIN_REPO_00001";
    }

    @Override
    public String getMessage() {
        return "仓储持久化实体[type:" + typeName + " id:" + entityId + "]异常.";
    }
}
