/*
 * Supplies an in-memory authorization-code store. It is registered when
 * talrador.oauth.server.storeType is unset or has any value other than false. When the value is
 * redis, both beans exist and the primary Redis one is injected.
 */
package cn.talrador.core.authorization.code.impl;

import cn.talrador.core.authorization.code.CodeService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.oauth2.provider.code.InMemoryAuthorizationCodeServices;
import org.springframework.security.oauth2.provider.code.RandomValueAuthorizationCodeServices;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(prefix = "talrador.oauth.server",value = "storeType",matchIfMissing =true)
public class MemoryCodeService implements CodeService{

	private RandomValueAuthorizationCodeServices service;
	
	
	@Override
	public RandomValueAuthorizationCodeServices getCodeService() {
		// The store is built on the first call and reused, so every caller shares one code map.
		if(service==null) {
			service=new InMemoryAuthorizationCodeServices();
		}
		return service;
	}

}
