/*
 * Business exception coded CORE_DOMAIN_ENTITY_00001 for an entity lookup that found nothing; it
 * stores the type name and id, in that constructor order, and its message suggests clearing caches
 * or contacting an administrator.
 */
package cn.talrador.core.domain.entity.exception;

import cn.talrador.core.exception.BizException;

public class Entity00001NotFoundException extends BizException {
    private final String entityId;
    private final String typeName;

    public Entity00001NotFoundException(String typeName, String id){
        this.entityId = id;
        this.typeName = typeName;
    }

    @Override
    public String getCode() {
        return "CORE_DOMAIN_ENTITY_00001";
    }

    @Override
    public String getMessage() {
        return "实体[type:" + typeName + " id:" + entityId + "]未找到,请尝试清理缓存或联系管理员.";
    }
}
