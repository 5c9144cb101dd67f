/*
 * Business exception coded CORE_DOMAIN_COMMAND_00003 for a command whose handling is not
 * implemented; the message uses the command's simple class name, so a null command makes
 * getMessage throw NullPointerException.
 */
package cn.talrador.core.domain.command.exception;

import cn.talrador.core.domain.command.Command;
import cn.talrador.core.exception.BizException;

public class Command00003NotImplementException extends BizException {
    private final Command command;

    public Command00003NotImplementException(Command command){
        this.command = command;
    }

    @Override
    public String getCode() {
        return "CORE_DOMAIN_COMMAND_00003";
    }

    @Override
    public String getMessage() {
        return "当前命令[" + command.getClass().getSimpleName() + "]处理逻辑未实现";
    }
}
