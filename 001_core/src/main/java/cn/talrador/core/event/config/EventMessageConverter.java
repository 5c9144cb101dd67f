/*
 * Converts BizEvent payloads to and from bytes with KryoUtils for messages of MIME type
 * application/biz-event. Writing serializes the payload object directly; reading loads the class
 * named in the event-type header, checks that it is a BizEvent, and only then deserializes the
 * bytes into that class.
 */
package cn.talrador.core.event.config;

import cn.talrador.core.event.BizEvent;
import cn.talrador.core.utils.KryoUtils;

import org.springframework.lang.Nullable;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.converter.AbstractMessageConverter;
import org.springframework.util.ClassUtils;
import org.springframework.util.MimeType;

public class EventMessageConverter extends AbstractMessageConverter {

    public EventMessageConverter() {
        super(new MimeType("application", "biz-event"));
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        return BizEvent.class.isAssignableFrom(clazz);
    }

    @Nullable
    @Override
    protected Object convertFromInternal(Message<?> message, @Nullable Class<?> targetClass, @Nullable Object conversionHint) {
        // The payload must already be a byte array; any other payload type makes this cast throw
        // ClassCastException.
        byte[] payload = (byte[]) message.getPayload();
        // A message without the event-type header makes toString throw NullPointerException;
        // EventBus.publish sets this header on every event it sends.
        String type = message.getHeaders().get("event-type").toString();

        Class<?> clazz = null;
        try {
            // With a null class loader ClassUtils uses its default loader; if the class cannot be
            // found the error is logged and clazz stays null for the check below.
            clazz = ClassUtils.forName(type,null);
        } catch (ClassNotFoundException e) {
            this.logger.error(e.getMessage(),e);
        }
        // An unknown class or one that is not a BizEvent yields null rather than an exception,
        // telling the framework this message could not be converted.
        if (clazz == null || !BizEvent.class.isAssignableFrom(clazz)) {
            this.logger.error("Event type [" + type + "] is not a " + BizEvent.class.getName());
            return null;
        }
        Object event = KryoUtils.unserialize(payload,clazz);
        return event;
    }

    @Nullable
    @Override
    protected Object convertToInternal(Object payload, @Nullable MessageHeaders headers, @Nullable Object conversionHint) {
        byte[] obj = KryoUtils.serialize(payload);
        return obj;
    }
}
