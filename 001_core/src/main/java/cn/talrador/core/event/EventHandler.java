/*
 * Holds the map from event type name to subscriber list that EventSubscriberManager builds at
 * startup and reads through getSubscribers when dispatching; the map is stored by reference, not
 * copied.
 */
package cn.talrador.core.event;

import java.util.List;
import java.util.Map;

import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.MessagingException;

public class EventHandler implements MessageHandler {
    private Map<String, List<EventSubscriber>> subscribers;

    public EventHandler(Map<String, List<EventSubscriber>> subscribers){
        this.subscribers = subscribers;
    }

    public void handleMessage(Message<?> message) throws MessagingException {

    }


    public Map<String, List<EventSubscriber>> getSubscribers() {
        return subscribers;
    }
}
