/*
 * Serves the pages and helpers around interactive login: the login form, the scope approval page,
 * SMS code sending and a captcha image. Both pages are rendered from ftl templates with the
 * request's CSRF token in the model. The approval page reads the authorizationRequest that the
 * session attribute keeps between requests. The captcha text is saved in the session under
 * verifyCode before the image is drawn and streamed back.
 */
package cn.talrador.core.authorization.oauth2.controller;

import cn.talrador.core.authorization.sms.SmsProcesssor;
import cn.talrador.core.authorization.verifycode.VerfiyCodeGenerator;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.oauth2.provider.AuthorizationRequest;
import org.springframework.security.oauth2.provider.token.ConsumerTokenServices;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.ModelAndView;

@RestController
@RequestMapping("/")
@SessionAttributes("authorizationRequest")
public class AuthenticationController {


    @Autowired
    private ConsumerTokenServices consumerTokenServices;
    
    
    @Autowired(required = false)
    private SmsProcesssor smsProcesssor;
    
    @Autowired
    private VerfiyCodeGenerator verfiyCodeGenerator;
    
    /**
     * When these properties are absent the defaults apply, and the footer defaults to an empty
     * string.
     */
    @Value("${talrador.oauth.bgimg:assets/orilogin.jpg}")
    private String bgImg;
    
    @Value("${talrador.oauth.title:统一登录系统}")
    private String title;
    
    @Value("${talrador.oauth.footer:}")
    private String footer;
    
    @GetMapping("/login")
    public ModelAndView login(Map<String, Object> model,HttpServletRequest request) {
    	setCsrf(request, model);
    	
    	// An empty error is always passed, so this page shows no failure message itself.
    	Optional<String> error=Optional.empty();
    	model.put("error", error);
    	// This tells the template whether to offer SMS login, which is true only when an
    	// SmsProcesssor bean exists.
    	model.put("sms",smsProcesssor!=null);
    	model.put("bgImg", bgImg);
    	model.put("title", title);
    	model.put("footer",footer);
		 ModelAndView modelAndView = new ModelAndView("ftl/login",model);
		return modelAndView;
	} 
    
    @GetMapping(value = "/oauth/confirm_access")
    public ModelAndView getConfirmAccessPath(Map<String, Object> model,HttpServletRequest request) {
    	setCsrf(request, model);
    	// The pending request comes from the authorizationRequest attribute that SessionAttributes
    	// keeps in the session.
    	AuthorizationRequest authorizationRequest = (AuthorizationRequest) model.get("authorizationRequest");
    	Set<String> scopes=authorizationRequest.getScope();
    	// The requested scopes are exposed under _scopes for the template to list.
    	model.put("_scopes", scopes);
        ModelAndView modelAndView = new ModelAndView("ftl/confirm_access",model);
        return modelAndView;
    }
    
    
    @PostMapping("/sms/code")
    public Object smscode(@RequestParam String mobile) {
    	// Whatever send returns is written straight back as the response body.
    	return smsProcesssor.send(mobile);
    }
    
    private void setCsrf(HttpServletRequest request,Map<String, Object> model) {
    	// Spring Security's CSRF filter stores the token as a request attribute under the
    	// CsrfToken class name, and getAttribute gives null when no token was stored.
    	CsrfToken token=(CsrfToken) request.getAttribute(CsrfToken.class.getName());
    	model.put("_csrf", token);
    }
    
    
    
    
    @SuppressWarnings("resource")
	@GetMapping("/verifyCode")
	public void getVerifyCode(HttpServletRequest request,HttpServletResponse response) throws Exception {
		byte[] captchaChallengeAsJpeg=null;
		ByteArrayOutputStream jpegOutputStream = new ByteArrayOutputStream();
		//生产验证码字符串并保存到session中
	    String createText =verfiyCodeGenerator.getCode();
	    // The text is stored before the image is drawn, so the session holds the same text the
	    // image shows.
	    request.getSession().setAttribute("verifyCode", createText);
	    //使用生成的验证码字符串返回一个BufferedImage对象并转为byte写入到byte数组中
        BufferedImage challenge = verfiyCodeGenerator.getImage(createText);
        // The image is encoded into memory first, so an encoding failure happens before any header
        // or body byte is sent.
        ImageIO.write(challenge, "jpg", jpegOutputStream);
        captchaChallengeAsJpeg = jpegOutputStream.toByteArray();
	    //定义response输出类型为image/jpeg类型
	    response.setHeader("Cache-Control", "no-store");
	    response.setHeader("Pragma", "no-cache");
	    response.setDateHeader("Expires", 0);
	    response.setContentType("image/jpeg");
	    //-------------------输出与输入流---------------------
	    ServletOutputStream responseOutputStream =
	            response.getOutputStream();
	    responseOutputStream.write(captchaChallengeAsJpeg);
	    responseOutputStream.flush();
	    responseOutputStream.close();
	}


}
