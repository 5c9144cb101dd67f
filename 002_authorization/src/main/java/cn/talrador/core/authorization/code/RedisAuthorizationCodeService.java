/*
 * Keeps OAuth2 authorization codes in Redis. The parent class generates the random code and calls
 * store. When a code is redeemed, the parent calls remove, which reads the entry and then deletes
 * it so the code works once. Each entry expires after 600 seconds.
 */
package cn.talrador.core.authorization.code;

import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.code.RandomValueAuthorizationCodeServices;

public class RedisAuthorizationCodeService extends RandomValueAuthorizationCodeServices{

	private final RedisTemplate<Object,OAuth2Authentication> redis;
	private final String KEYPREFIX="authcode:";
	private final JdkSerializationRedisSerializer serializer = new JdkSerializationRedisSerializer();
	
	public RedisAuthorizationCodeService(RedisConnectionFactory factory) {
		this.redis=new RedisTemplate<Object, OAuth2Authentication>();
		redis.setConnectionFactory(factory);
		redis.setKeySerializer(serializer);
		redis.setValueSerializer(serializer);
		// The template is built by hand rather than as a Spring bean, so afterPropertiesSet must
		// be called here to finish its setup.
		redis.afterPropertiesSet();
	}
	
	@Override
	protected void store(String code, OAuth2Authentication oAuth2Authentication) {
		// The key is the prefix plus the code, so code abc is stored under authcode:abc.
		redis.opsForValue().set(KEYPREFIX+code, oAuth2Authentication,600,TimeUnit.SECONDS);
	}

	@Override
	protected OAuth2Authentication remove(String code) {
		// A missing or expired key gives null, which the parent class treats as an invalid code.
		OAuth2Authentication auth= redis.opsForValue().get(KEYPREFIX+code);
		redis.delete(KEYPREFIX+code);
		return auth;
	}
	
	
	

}
