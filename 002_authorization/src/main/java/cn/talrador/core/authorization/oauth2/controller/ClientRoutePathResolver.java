/*
 * Maps a user's authority names and a client id to route paths.
 */
package cn.talrador.core.authorization.oauth2.controller;

import java.util.List;

public interface ClientRoutePathResolver {

	List<String> getRoutePaths(List<String> authorities,String clientId);

}
