/*
 * Chainable Lombok data holder pairing an event type name with its event, created through the
 * static of() factory.
 */
package cn.talrador.core.event.config;

import cn.talrador.core.event.BizEvent;

import lombok.Data;
import lombok.experimental.Accessors;

@Data(staticConstructor = "of")
@Accessors(chain = true)
public class EventDto {
    private String eventType;
    private BizEvent eventObj;
}
