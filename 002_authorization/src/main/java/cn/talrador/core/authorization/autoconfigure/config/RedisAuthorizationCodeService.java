/*
 * Stores OAuth2 authorization codes in Redis. The parent class creates each random code and passes
 * it to store, and on redemption calls remove to get the saved authentication back. Keys are the
 * code with a fixed prefix, and keys and values use JDK serialization.
 */
package cn.talrador.core.authorization.autoconfigure.config;

import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.code.RandomValueAuthorizationCodeServices;

public class RedisAuthorizationCodeService extends RandomValueAuthorizationCodeServices {

    private final RedisTemplate<Object, OAuth2Authentication> redis;
    private final String KEYPREFIX = "authcode:";
    private final JdkSerializationRedisSerializer serializer = new JdkSerializationRedisSerializer();

    public RedisAuthorizationCodeService(RedisConnectionFactory factory) {
        redis = new RedisTemplate<>();
        redis.setConnectionFactory(factory);
        redis.setKeySerializer(serializer);
        redis.setValueSerializer(serializer);
        // The template is built by hand rather than by the container, so it must be initialized
        // explicitly before use.
        redis.afterPropertiesSet();
    }

    /**
     * The entry expires after 600 seconds, so an unused code lapses after ten minutes.
     */
    @Override
    protected void store(String code, OAuth2Authentication oAuth2Authentication) {
// set ex 600
        redis.opsForValue().set(KEYPREFIX + code, oAuth2Authentication, 10 * 60L, TimeUnit.SECONDS);
    }

    @Override
    protected OAuth2Authentication remove(String code) {
        // Returns null when the code is unknown or its key has expired.
        OAuth2Authentication auth = redis.opsForValue().get(KEYPREFIX + code);
        // Deleting the key after reading it keeps later calls from reading the same code again.
        redis.delete(KEYPREFIX + code);
        return auth;
    }


}
