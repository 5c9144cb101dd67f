package cn.talrador.core.exception;

/**
 * Base of the business errors: each subclass gives its own code and message.
 */
public abstract class BizException extends RuntimeException {

    public abstract String getCode();
}
