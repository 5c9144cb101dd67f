/*
 * Unchecked, so callers need no throws clause; it carries only a message.
 */
package cn.talrador.core.flow.exception;

public class TaskNotFoundException extends RuntimeException {

    public TaskNotFoundException(String message) {
        super(message);
    }
}
