<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>授权确认</title>
</head>
<body>
<h2>是否授权 ${authorizationRequest.clientId} 访问以下范围?</h2>
<ul><#list _scopes as scope><li>${scope}</li></#list></ul>
<form method="post" action="authorize">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}">
    <input type="hidden" name="user_oauth_approval" value="true">
    <#list _scopes as scope><input type="hidden" name="scope.${scope}" value="true"></#list>
    <button type="submit">同意</button>
</form>
<form method="post" action="authorize">
    <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}">
    <input type="hidden" name="user_oauth_approval" value="false">
    <button type="submit">拒绝</button>
</form>
</body>
</html>
