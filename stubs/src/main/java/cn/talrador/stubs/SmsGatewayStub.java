package cn.talrador.stubs;

import cn.talrador.core.authorization.sms.SmsProcesssor;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the SMS gateway: the text message is written to the log instead of being sent.
 */
@Component
public class SmsGatewayStub implements SmsProcesssor {

    private static final Logger log = LoggerFactory.getLogger(SmsGatewayStub.class);

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new ConcurrentHashMap<>();

    @Override
    public String send(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        log.info("短信[{}]: 您的登录验证码为{}", phone, code);
        return "短信已发送";
    }

    @Override
    public boolean check(String phone, String code) {
        // a code is good for one login
        return code != null && codes.remove(phone, code);
    }

    @Override
    public UserDetails mapperUser(String principal) {
        return User.withUsername(principal).password("").roles("USER").build();
    }
}
