/*
 * Registers EventMessageConverter as the MessageConverter bean named eventMessageConverter for
 * application/biz-event messages.
 */
package cn.talrador.core.event.config;

import org.springframework.context.annotation.Bean;
import org.springframework.messaging.converter.MessageConverter;

public class EventBusConfig {

    @Bean
    public MessageConverter eventMessageConverter() {
        return new EventMessageConverter();
    }
}
