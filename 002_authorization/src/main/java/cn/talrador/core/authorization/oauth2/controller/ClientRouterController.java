/*
 * Returns the route paths a caller may use in a given client, and is registered only when a
 * ClientRoutePathResolver bean exists. The caller's authorities are reduced to their name strings
 * and passed, with the clientId from the path, to the resolver. The list it returns becomes the
 * response body.
 */
package cn.talrador.core.authorization.oauth2.controller;

import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/")
@ConditionalOnBean(ClientRoutePathResolver.class)
public class ClientRouterController {

	@Autowired
	private ClientRoutePathResolver routePathResolver;
	
	@GetMapping("/auth/client/{clientId}/paths")
	public Object getPath(OAuth2Authentication auth,@PathVariable String clientId) {
		// Authorities ROLE_ADMIN and ROLE_USER, for example, become the two strings "ROLE_ADMIN"
		// and "ROLE_USER" passed to the resolver.
		return routePathResolver.getRoutePaths(auth.getAuthorities().stream().map(g -> g.getAuthority()).collect(Collectors.toList()),clientId);
	}
}
