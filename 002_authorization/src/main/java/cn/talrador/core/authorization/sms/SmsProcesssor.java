package cn.talrador.core.authorization.sms;

import org.springframework.security.core.userdetails.UserDetails;

/**
 * Phone login: send issues a code for a phone, and check verifies that code against the same
 * phone.
 */
public interface SmsProcesssor {
	
	/**
	 * 发送短信
	 * @param phone
	 * @return
	 */
    String send(String phone);
    
    /**
     * 检查短信发送记录
     * @param phone
     * @param code
     */
    boolean check(String phone, String code);
    
    /**
     * FIXME 如果借助第三方系统将上游User信息放置到下游系统
     * 则该方法实现用于用户映射
     * 
     * 需保证条件为：下游系统可得到上游TOKEN. 在下游系统解码该TOKEN
     * 得到TOKEN对应的USER信息，映射到下游User
     */
    UserDetails mapperUser(String principal);  
}
