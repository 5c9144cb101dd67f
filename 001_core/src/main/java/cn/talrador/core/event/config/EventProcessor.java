/*
 * Spring Cloud Stream binding interface naming an outbound event_output channel and an inbound
 * event_input channel, used by EventBus for publishing and EventSubscriberManager for listening.
 */
package cn.talrador.core.event.config;

import org.springframework.cloud.stream.annotation.Input;
import org.springframework.cloud.stream.annotation.Output;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.SubscribableChannel;

public interface EventProcessor {
    String OUTPUT = "event_output";
    String INPUT = "event_input";

    @Output(OUTPUT)
    MessageChannel output();

    @Input(INPUT)
    SubscribableChannel input();


}
