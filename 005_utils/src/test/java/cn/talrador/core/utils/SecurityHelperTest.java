/*
 * Checks that SecurityHelper.getJwtToken yields a Bearer token that verifies with RS256 against
 * the key parsed from publicKeyStrForTest, names the user in user_name and the audience flow, and
 * expires about a day later.
 */
package cn.talrador.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.security.interfaces.RSAPublicKey;
import java.util.Date;

import org.junit.jupiter.api.Test;

class SecurityHelperTest {

    @Test
    void tokenVerifiesWithPublicKeyAndExpiresLater() throws Exception {
        String bearer = SecurityHelper.getJwtToken("1", "alice", "flow");
        assertTrue(bearer.startsWith("Bearer "));
        RSAPublicKey publicKey = (RSAPublicKey) SecurityHelper.getPublicKey(SecurityHelper.publicKeyStrForTest);
        // substring(7) strips the "Bearer " prefix before verifying.
        DecodedJWT jwt = JWT.require(Algorithm.RSA256(publicKey, null)).build().verify(bearer.substring(7));
        assertEquals("alice", jwt.getClaim("user_name").asString());
        assertEquals("flow", jwt.getAudience().get(0));
        // Integer division truncates, so a lifetime of 24 hours minus the ms already elapsed, such
        // as 86,399,000 ms, gives 23.
        long hours = (jwt.getExpiresAt().getTime() - new Date().getTime()) / 3600_000L;
        assertEquals(23, hours);
    }
}
