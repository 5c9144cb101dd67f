package cn.talrador.core.extra;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Licence facts bound from talrador.lic.*, shown by /lic; information only.
 */
@Data
@Component
@ConfigurationProperties("talrador.lic")
public class Lic {
    /**
     * 授权对象
     */
    private String issuedTo;
    /**
     * 授权截止日期
     */
    private String validUntil;
}
