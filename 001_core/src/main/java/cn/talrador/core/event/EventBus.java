/*
 * Publishes business events onto the bound event_output stream channel. Each message carries the
 * event as its payload and the event's type name in the event-type header, which
 * EventMessageConverter later loads as a class to deserialize the payload and
 * EventSubscriberManager uses to pick subscribers.
 */
package cn.talrador.core.event;

import cn.talrador.core.event.config.EventProcessor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.support.MessageBuilder;

@EnableBinding(EventProcessor.class)
public class EventBus {
    @Autowired
    @Qualifier(EventProcessor.OUTPUT)
    MessageChannel output;

    public void publish(BizEvent event) {
        String eventType = event.getTypeName();
        Message<BizEvent> msg = MessageBuilder.withPayload(event).setHeader("event-type", eventType).build();
        output.send(msg);
    }
}
