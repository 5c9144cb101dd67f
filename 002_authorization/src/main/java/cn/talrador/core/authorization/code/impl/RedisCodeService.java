/*
 * Supplies a Redis-backed authorization-code store when talrador.oauth.server.storeType is redis.
 * It is marked primary so it is injected over the in-memory bean, which the same setting also
 * registers. The connection factory is optional, so the application can start without Redis
 * support and fails only when a store is first requested.
 */
package cn.talrador.core.authorization.code.impl;

import cn.talrador.core.authorization.autoconfigure.config.RedisAuthorizationCodeService;
import cn.talrador.core.authorization.code.CodeService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Primary;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.security.oauth2.common.exceptions.InvalidGrantException;
import org.springframework.security.oauth2.provider.code.RandomValueAuthorizationCodeServices;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(prefix = "talrador.oauth.server",name = "storeType",havingValue = "redis")
@Primary
public class  RedisCodeService implements CodeService{

	@Autowired(required = false)
	private RedisConnectionFactory factory;
	
	private RandomValueAuthorizationCodeServices service;
	
	@Override
	public RandomValueAuthorizationCodeServices getCodeService() {
		// With no Redis connection factory no store can be built, so the request fails as an
		// invalid grant.
		if(factory==null) {
			throw new InvalidGrantException("redis code store need spring-boot-starter-data-redis");
		}
		// The store is built once and reused on later calls.
		if(service==null) {
			service=new RedisAuthorizationCodeService(factory);
		}
		return service;
	}

}
