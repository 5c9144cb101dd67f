/*
 * Spring Boot test of the event bus running on the Spring Cloud Stream test binder. An event
 * published through EventBus is checked twice. First, on the biz-event destination, where it must
 * carry its type name in the event-type header and a Kryo payload. Second, at the subscriber whose
 * generic type matches, which records its thread, key and version in the shared received queue.
 * Other tests feed EventMessageConverter an unknown type and read the licence settings through
 * MockMvc.
 */
package cn.talrador.core.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import cn.talrador.core.Application;
import cn.talrador.core.event.annotation.EnableEventBusSupport;
import cn.talrador.core.event.config.EventMessageConverter;
import cn.talrador.core.utils.KryoUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lombok.Data;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cloud.stream.binder.test.OutputDestination;
import org.springframework.cloud.stream.binder.test.TestChannelBinderConfiguration;
import org.springframework.context.annotation.Import;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.stereotype.Component;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Output and input bindings both name biz-event, and the output uses the custom content type
 * application/biz-event. Servlet security auto-configuration is excluded so that /lic answers
 * without a login.
 */
@SpringBootTest(classes = EventBusTest.App.class, properties = {
        "spring.cloud.stream.bindings.event_output.destination=biz-event",
        "spring.cloud.stream.bindings.event_output.content-type=application/biz-event",
        "spring.cloud.stream.bindings.event_input.destination=biz-event",
        "spring.autoconfigure.exclude=org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration",
        "talrador.lic.issued-to=测试公司", "talrador.lic.valid-until=2027-12-31"})
@AutoConfigureMockMvc
class EventBusTest {

    // Static and shared by both subscribers and every test, so any entry left unread would show up
    // in a later poll.
    static final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    @Application
    @EnableEventBusSupport
    @Import({TestChannelBinderConfiguration.class, OrderSubscriber.class, OtherSubscriber.class})
    static class App {
    }

    @Data
    public static class OrderCreated implements BizEvent {
        private String bizKey;
        private int version;

        /**
         * Every OrderCreated, including the subclass, reports the module name order.
         */
        public String getModuleName() {
            return "order";
        }
    }

    // A subclass with its own subscriber. The publish test expects that subscriber not to fire for
    // a plain OrderCreated.
    public static class OrderCancelled extends OrderCreated {
    }

    @Component
    static class OrderSubscriber implements EventSubscriber<OrderCreated> {
        public void subscribe(OrderCreated event) {
            // Recording the thread name lets the test check which thread ran the delivery.
            received.add(Thread.currentThread().getName() + ":" + event.getBizKey() + ":" + event.getVersion());
        }
    }

    @Component
    static class OtherSubscriber implements EventSubscriber<OrderCancelled> {
        public void subscribe(OrderCancelled event) {
            received.add("cancelled:" + event.getBizKey());
        }
    }

    @Autowired
    EventBus eventBus;
    @Autowired
    OutputDestination output;
    @Autowired
    MockMvc mvc;

    @Test
    void publishedEventReachesSubscriberOfItsTypeOnPool() throws Exception {
        OrderCreated event = new OrderCreated();
        event.setBizKey("A-1");
        event.setVersion(3);
        eventBus.publish(event);

        // Waits up to 5000 ms for the message on biz-event.
        Message<byte[]> sent = output.receive(5000, "biz-event");
        assertEquals(OrderCreated.class.getTypeName(), sent.getHeaders().get("event-type"));
        assertEquals("A-1", KryoUtils.unserialize(sent.getPayload(), OrderCreated.class).getBizKey());

        String got = received.poll(5, TimeUnit.SECONDS);
        // The entry must match a talrador-queue-thread name with digits, key A-1 and version 3,
        // for example talrador-queue-thread-1:A-1:3. This shows the subscriber ran on a pool
        // thread and not on the test thread.
        assertTrue(got.matches("talrador-queue-thread-\\d+:A-1:3"), got);
        // Nothing more may arrive within 500 ms: the event is delivered once and not to the
        // subscriber of OrderCancelled.
        assertNull(received.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    void unknownEventTypeConvertsToNull() {
        Message<byte[]> message = MessageBuilder.withPayload(new byte[]{1}).setHeader("event-type", "no.such.Event").build();
        // A header naming a class that cannot be found yields null, not an exception.
        assertNull(new EventMessageConverter().fromMessage(message, BizEvent.class));
    }

    @Test
    void licShowsSettings() throws Exception {
        // The body is Lombok's toString of Lic, showing both bound talrador.lic properties.
        mvc.perform(get("/lic")).andExpect(content().string("Lic(issuedTo=测试公司, validUntil=2027-12-31)"));
    }
}
