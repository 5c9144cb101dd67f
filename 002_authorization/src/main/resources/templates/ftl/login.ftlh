<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${title}</title>
</head>
<body style="background-image: url('${bgImg}')">
<h2>${title}</h2>
<#if RequestParameters.error??><p class="error">用户名、密码或验证码错误</p></#if>
<form method="post" action="verify/login">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}">
    <p><input name="username" placeholder="用户名"></p>
    <p><input name="password" type="password" placeholder="密码"></p>
    <p><input name="verifyCode" placeholder="验证码"> <img src="verifyCode" alt="验证码" onclick="this.src='verifyCode?'+Date.now()"></p>
    <p><button type="submit">登录</button></p>
</form>
<#if sms>
<form method="post" action="sms/login">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}">
    <p><input id="mobile" name="mobile" placeholder="手机号">
        <button type="button" onclick="fetch('sms/code?mobile='+encodeURIComponent(document.getElementById('mobile').value),{method:'POST'})">发送验证码</button></p>
    <p><input name="code" placeholder="短信验证码"></p>
    <p><button type="submit">短信登录</button></p>
</form>
</#if>
<footer>${footer}</footer>
</body>
</html>
