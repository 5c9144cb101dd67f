/*
 * Hands out the Spring OAuth2 authorization-code store chosen by each implementation.
 */
package cn.talrador.core.authorization.code;

import org.springframework.security.oauth2.provider.code.RandomValueAuthorizationCodeServices;

public interface CodeService {

	RandomValueAuthorizationCodeServices getCodeService();
	
}
