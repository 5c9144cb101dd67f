/*
 * Unchecked, so callers need no throws clause; it carries only a message.
 */
package cn.talrador.core.flow.exception;

public class ProcessNotFoundException extends RuntimeException {

    public ProcessNotFoundException(String message) {
        super(message);
    }
}
