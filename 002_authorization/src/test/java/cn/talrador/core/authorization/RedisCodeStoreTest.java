/*
 * Reruns the authorization-code test of AuthorizationServerTest in a context with storeType redis.
 * It hands this context's MockMvc to a fresh AuthorizationServerTest, so mvc must be set before
 * authorizationCodeGivesJwt runs.
 */
package cn.talrador.core.authorization;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(classes = AuthorizationServerTest.App.class, properties = "talrador.oauth.server.storeType=redis")
@AutoConfigureMockMvc
class RedisCodeStoreTest {

    @Autowired
    MockMvc mvc;

    @Test
    void authorizationCodeInRedis() throws Exception {
        AuthorizationServerTest test = new AuthorizationServerTest();
        test.mvc = mvc;
        test.authorizationCodeGivesJwt();
    }
}
