/*
 * Contract for sending to a callback endpoint, with or without a data payload.
 */
package cn.talrador.core.flow.config;

public interface CallbackHandler {

    void call(String endpoint);

    void call(String endpoint, Object data);
}
