package cn.talrador.core.authorization.wx;

import org.springframework.security.core.userdetails.UserDetails;

/**
 * 
 * 访问微信公众号系列接口的主要步骤：
 * 
 * 1.提供给用户的授权页面：https://open.weixin.qq.com/connect/oauth2/authorize?appid=APPID&redirect_uri=REDIRECT_URI&response_type=code&scope=SCOPE&state=STATE#
 * 2.用户允许授权后，将会重定向到redirect_uri的网址上，并且带上code和state参数
 *   redirect_uri?code=CODE&state=STATE
 * 3.通过code换取网页授权access_token
 * 4.如果需要，开发者可以使用刷新access_token
 * 5.使用access_token和openid拉取用户信息（如果用户允许scope为snsapi_userinfo）
 * 
 */
public interface WxProcesssor {
	
	/**
	 * FIXME 根据微信返回的OAuth2信息转换成UserDetails信息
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
	 * 1.通过code及appid和secret可以获取到网页授权access_token(叫WxToken)。
	 * (这里的access_token和基础支持的access_token不同)
	 * access_token是网页授权接口调用凭证
	 * access_token可以通过刷新机制进行更新
	 * access_token2小时内有效
	 * 
	 * 注意后期如果对access_token有需求，请另外登陆一次获取access_token
	 * 
	 * 获取第一步的code后，请求以下链接获取access_token：
	 * https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code
	 * 参数说明：
	 * APPID 公众号的唯一标识
	 * SECRET 公众号的appsecret
	 * code 填写第一步获取的code参数
	 * 
	 * 返回的数据，其中token为access_token，expires_in为access_token接口调用凭证超时时间
     * 
     * 2.注意此Token非彼Token，这里的Token是微信返回的OAuth2信息，而不是OurAuth2中
     * 用于登陆的TOKEN.
     * 
	 * @param appId 微信公众号ID
	 * @param appSecret 微信公众号密钥
	 * @param code 用户同意授权后获得的code。
	 * @return
	 */
	WxToken getToken(String appId, String appSecret, String code);

}
