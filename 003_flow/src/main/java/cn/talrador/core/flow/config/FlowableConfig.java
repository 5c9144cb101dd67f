package cn.talrador.core.flow.config;

import org.flowable.spring.SpringProcessEngineConfiguration;
import org.flowable.spring.boot.EngineConfigurationConfigurer;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FlowableConfig implements EngineConfigurationConfigurer<SpringProcessEngineConfiguration> {

    @Value("${spring.jpa.hibernate.ddl-auto}")
    String schemaDDL;

    @Override
    public void configure(SpringProcessEngineConfiguration config) {
        // Uses the Hibernate ddl-auto property for Flowable schema updates, in Flowable's values
        // (update -> true, validate and none -> false, create -> drop-create). Startup fails if that
        // property is not set.
        config.setDatabaseSchemaUpdate(switch (schemaDDL) {
            case "update" -> "true";
            case "validate", "none" -> "false";
            case "create" -> "drop-create";
            default -> schemaDDL;
        });
        // Diagram activity, label and annotation text all use this font.
        config.setActivityFontName("宋体");
        config.setLabelFontName("宋体");
        config.setAnnotationFontName("宋体");
    }
}
