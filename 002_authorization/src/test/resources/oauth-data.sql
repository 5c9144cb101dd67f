insert into oauth_client_details(client_id, client_secret, scope, authorized_grant_types, web_server_redirect_uri) values
('web', '{noop}secret', 'all', 'authorization_code,password,refresh_token,exchange,weixin,weixinapp', 'http://localhost/cb'),
('app', '{noop}secret', 'all', 'password,exchange', 'http://localhost/app');
