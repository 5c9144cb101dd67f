package cn.talrador.core.utils;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Base64;
import java.util.Date;

public class SecurityHelper {
    /**
     * Expects plain Base64 (no PEM header or line breaks) of an X.509 SubjectPublicKeyInfo DER
     * encoding.
     */
    public static PublicKey getPublicKey(String key) throws Exception {
        byte[] keyBytes = Base64.getDecoder().decode(key);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        return publicKey;
    }

    /**
     * Expects plain Base64 of a PKCS#8 DER encoding.
     */
    public static PrivateKey getPrivateKey(String key) throws Exception {
        byte[] keyBytes = Base64.getDecoder().decode(key);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        return privateKey;
    }

    /**
     * Uses a single audience, client id "dummy" and a one-day expiry.
     */
    public static String getJwtToken(String userId, String userName, String resourceId) throws Exception {
        return getJwtToken(userId, userName, new String[]{resourceId}, "dummy", 1);
    }

    public static String getJwtToken(String userId, String userName, String[] resourceId, String clientId, int expDays) throws Exception {
        // The key pair is decoded from the static strings on every call.
        RSAPublicKey publicKey = (RSAPublicKey) getPublicKey(publicKeyStrForTest);
        RSAPrivateKey privateKey = (RSAPrivateKey) getPrivateKey(privateKeyStringForTest);

        Algorithm algorithm = Algorithm.RSA256(publicKey, privateKey);
        // The system-zone wall clock is read as +08:00. This equals now + expDays only when the
        // JVM default zone is +08:00; under UTC the expiry lands 8 hours earlier.
        Instant exp = LocalDateTime.now().plusDays(expDays).toInstant(ZoneOffset.of("+8"));
        LocalDateTime.now().plusDays(1).toEpochSecond(ZoneOffset.of("+8"));

        String token = JWT.create()
                .withArrayClaim("aud", resourceId)
                .withClaim("user_id", userId)
                .withClaim("user_name", userName)
                .withArrayClaim("scope", new String[]{"dynamic"})
                .withExpiresAt(Date.from(exp))
                .withArrayClaim("authorities", new String[]{"ROLE_USER"})
                .withClaim("jti", IdHelper.getUUID())
                .withClaim("client_id", clientId)
                .sign(algorithm);
        // The "Bearer " prefix is included, so callers wanting the bare JWT must strip the first 7
        // characters.
        return "Bearer " + token;
    }

    public static String publicKeyStrForTest = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAz7XYPpVzhMcN2C8HhrIjh6vvamx0IV+yuasrK5d2evUPkhaD1/L94jBctDOeY9nlKiugYWvy81+XgRZWYKkQiRVJqbYbFVSSIuMIcY1x6EIaVO4askHfj+R/aszCWr+FbmBZmjWltxndeQ1ldq+XnUWXhAq8ek8PB7zyRsRDkrwxALBzotz2Ls4XHtH5YJ4rPgjt6dJR5eOWp8EYvF9cakgrDm0fXLYUe+baj/HV17CxN/CkEE9ufCKKsAfTLZXO/g4dAzhI+ZFpNvrxv4N/j2q5JTZn4TgknUl3pgl0QQvGBsH6jwWDk0Z4j171MpnKDW3P7n8UbPolq+5aagJcVQIDAQAB";
    private static String privateKeyStringForTest = "<PRIVATE_KEY_PLACEHOLDER>";
}
