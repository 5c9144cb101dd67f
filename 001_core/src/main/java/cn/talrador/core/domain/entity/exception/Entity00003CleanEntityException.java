/*
 * Business exception coded CORE_DOMAIN_ENTITY_00003 for missing required parameters while cleaning
 * an entity; it stores the type name and id, in that constructor order, and its message asks to
 * contact the developer.
 */
package cn.talrador.core.domain.entity.exception;

import cn.talrador.core.exception.BizException;

public class Entity00003CleanEntityException extends BizException {
    private final String entityId;
    private final String typeName;

    public Entity00003CleanEntityException(String typeName, String id){
        this.entityId = id;
        this.typeName = typeName;
    }

    @Override
    public String getCode() {
        return "CORE_DOMAIN_ENTITY_00003";
    }

    @Override
    public String getMessage() {
        return "清理实体[type:" + typeName + " id:" + entityId + "]必要参数异常,请联系开发者.";
    }
}
