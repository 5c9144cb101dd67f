/*
 * Business exception coded CORE_DOMAIN_COMMAND_00001 for a command that may not run; its message
 * places the command name passed to the constructor into a permission-denied text.
 */
package cn.talrador.core.domain.command.exception;

import cn.talrador.core.exception.BizException;

public class Command00001NotPermitException extends BizException {
    private final String commandName;

    public Command00001NotPermitException(String commandName){
        this.commandName = commandName;
    }

    @Override
    public String getCode() {
        return "CORE_DOMAIN_COMMAND_00001";
    }

    @Override
    public String getMessage() {
        return "当前命令[" + commandName + "]不允许执行,请检查权限";
    }
}
