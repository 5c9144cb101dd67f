/*
 * Routes incoming events to EventSubscriber beans. When the application context is set, each
 * subscriber bean is grouped under the type argument of its first generic interface and the map is
 * wrapped in an EventHandler. Dispatch looks up the payload's getTypeName, by default its runtime
 * class name, and runs each non-null matching subscriber as its own task on the queueThreadPool
 * executor. Dispatch depends on eventHandler, which is only assigned in setApplicationContext.
 */
package cn.talrador.core.event.config;

import cn.talrador.core.event.BizEvent;
import cn.talrador.core.event.EventHandler;
import cn.talrador.core.event.EventSubscriber;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.cloud.stream.annotation.StreamListener;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.messaging.Message;

@EnableBinding(EventProcessor.class)
public class EventSubscriberManager implements ApplicationContextAware {
    private static final Logger log = LoggerFactory.getLogger(EventSubscriberManager.class);

    private EventHandler eventHandler;

    @Resource(name = "queueThreadPool")
    private ExecutorService taskExecutor;

    /**
     * Events whose type name has no entry are ignored; because each subscriber runs as a separate
     * task, subscribers may run concurrently in any order and their exceptions never reach this
     * listener.
     */
    @StreamListener(EventProcessor.INPUT)
    public void dispatch(Message<BizEvent> event){
        String type = event.getPayload().getTypeName();
        BizEvent bizEvent = event.getPayload();
        Map<String, List<EventSubscriber>> subscribers = eventHandler.getSubscribers();
        if(subscribers.containsKey(type)){
            subscribers.get(type).forEach(i -> {
                if(i != null){
                    taskExecutor.execute(()->{
                        i.subscribe(bizEvent);
                    });
                }
            });

        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        Map<String, List<EventSubscriber>> subscribers = Maps.newHashMap();

        // group subscriber beans by the event type declared on their first generic interface
        applicationContext.getBeansOfType(EventSubscriber.class).values().forEach(i -> {
            Class<? extends EventSubscriber> clazz = i.getClass();
            Type[] genericInterfaces = clazz.getGenericInterfaces();
            // Precondition: EventSubscriber<X> must be the first interface the bean's class
            // declares; with no generic interface the index throws, and a non-parameterized one
            // fails the cast. For a class declared as implementing EventSubscriber<OrderPaid>, the
            // key is OrderPaid's fully qualified name, matching that event's default getTypeName.
            Type genericInterface = genericInterfaces[0];
            ParameterizedType parameterizedType = (ParameterizedType) genericInterface;
            Type eventType = parameterizedType.getActualTypeArguments()[0];
            String typeName = eventType.getTypeName();
            // Several subscribers of the same event type share one list, kept in the order
            // getBeansOfType returns them.
            if(!subscribers.containsKey(typeName)){
                subscribers.put(typeName, Lists.newArrayList());
            }
            subscribers.get(typeName).add(i);
        });
        eventHandler = new EventHandler(subscribers);

    }
}
