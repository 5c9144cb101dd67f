package cn.talrador.core.authorization.wx;

import org.springframework.security.core.userdetails.UserDetails;

/**
 * 前端通过微信小程序API获取到code，通过code调用服务端API
 * 服务端通过code调用微信的服务端API获取openId，结合相关信息注册登录用户
 * 
 * 微信的OAuth2只是下游服务使用的三方登陆，故需要下游服务进行用户注册登陆处理
 * 
 * 小程序的 API 不需要获取用户的授权即可使用，但是小程序下获取用户信息必须获取用户的授权后才提供
 * 这里的用户信息仅仅是头像，昵称等，但是无法获取用户的手机号
 *
 */
public interface WxappProcesssor {
	
	/**
	 * FIXME 如果H5和app同时使用该类型登陆，则wx已经处理，则应使用wx的相关处理
	 * 参考WxProcesssor的实现
	 * 
	 * 根据微信返回的OAuth2信息转换成UserDetails信息
	 * 将微信返回的OAuth2信息作为User的登录凭证
	 * 
	 * 微信开放接口返回OAuth2信息，根据开放平台唯一标识号（openid)或者
	 * 开发者用户的唯一标识号（unionid)，将Wx的User映射为OurAuth2的User
	 * 
	 * @param token 微信开放平台或者公众号返回OAuth2信息
	 * @return 用户信息，OAuth2认证后，提供UserDetails用于TOKEN生成
	 */
	UserDetails mapperUser(WxToken token);
	
	/**
	 * 通过ClientId获取关联的微信公众号ID
	 * @param clientId
	 * @return
	 */
	String getAppId(String clientId);
	
	/**
	 * 通过ClientId获取关联的微信公众号密钥
	 * @param clientId
	 * @return
	 */
	String getAppSecret(String clientId);

	/**
     * 完成API接口调用，获取小程序当前登陆人员对应的微信信息
     * @param appId 公众号ID
     * @param appSecret 公众号密钥
     * @param code 完成小程序API调用后获取的验证码
     * @return
     */
	WxToken getToken(String appId, String appSecret, String code);

}
