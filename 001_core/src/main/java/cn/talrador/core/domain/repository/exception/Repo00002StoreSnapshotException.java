/*
 * Business exception coded CORE_DOMAIN_REPO_00002 for a repository failing to persist an entity
 * snapshot; it stores the type name, id and snapshot version, in that constructor order, and shows
 * all three in the message.
 */
package cn.talrador.core.domain.repository.exception;

import cn.talrador.core.exception.BizException;

public class Repo00002StoreSnapshotException extends BizException {
    private final String entityId;
    private final String typeName;
    private final int version;

    public Repo00002StoreSnapshotException(String typeName, String id, int version){
        this.entityId = id;
        this.typeName = typeName;
        this.version = version;
    }

    @Override
    public String getCode() {
        return "CORE_DOMAIN_REPO_00002";
    }

    @Override
    public String getMessage() {
        return "仓储持久化实体快照[type:" + typeName + " id:" + entityId + " version:" + version + " ]异常.";
    }
}
