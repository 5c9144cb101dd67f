/*
 * Business exception coded CORE_DOMAIN_COMMAND_00002 that carries a command handler name; its
 * message places that name into the same permission-denied wording as the 00001 exception.
 */
package cn.talrador.core.domain.command.exception;

import cn.talrador.core.exception.BizException;

public class Command00002LockKeyIsNullException extends BizException {
    private final String commandHandlerName;

    public Command00002LockKeyIsNullException(String commandHandlerName){
        this.commandHandlerName = commandHandlerName;
    }

    @Override
    public String getCode() {
        return "CORE_DOMAIN_COMMAND_00002";
    }

    @Override
    public String getMessage() {
        return "当前命令[" + commandHandlerName + "]不允许执行,请检查权限";
    }
}
