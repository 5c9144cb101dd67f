/*
 * Marks a command and supplies default naming: the unique name is the runtime class's type name,
 * and the description is a placeholder asking implementers to override both methods.
 */
package cn.talrador.core.domain.command;

public interface Command {
    default public String getCommandUniqueName(){
        return this.getClass().getTypeName();
    }

    default public String getCommandDesc(){
        return "请在命令类型覆写getCommandDesc和getCommandUniqueName用于简洁标识命令";
    }
}
