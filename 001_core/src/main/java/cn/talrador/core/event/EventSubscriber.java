/*
 * Callback for one event type; its type argument decides which events it receives.
 */
package cn.talrador.core.event;

public interface EventSubscriber <E extends BizEvent>{
    public void subscribe(E event);
}
