/*
 * Builds RS256-signed JWTs from an RSA key pair held in this class as Base64 strings and returns
 * them with a "Bearer " prefix. The two key methods turn these strings into JCA key objects. The
 * full token method calls them on every call, sets audience, user, client, scope, authority and
 * expiry claims, and adds a fresh UUID as the token id. The three-argument form fills in a single
 * audience, the client id "dummy" and a one-day expiry.
 */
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
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Date;

public class SecurityHelper {
    /**
     * Uses the standard Base64 decoder, so URL-safe or line-wrapped input is rejected with
     * IllegalArgumentException, while bytes that are not an X.509 SubjectPublicKeyInfo fail in
     * generatePublic.
     */
    public static PublicKey getPublicKey(String key) throws Exception {
        byte[] keyBytes = Base64.getDecoder().decode(key);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        return publicKey;
    }

    /**
     * Same decoding as the public key, but the bytes must be a PKCS#8 private key.
     */
    public static PrivateKey getPrivateKey(String key) throws Exception {
        byte[] keyBytes = Base64.getDecoder().decode(key);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        return privateKey;
    }

    public static String getJwtToken(String userId, String userName, String resourceId) throws Exception {
        return getJwtToken(userId, userName, new String[]{resourceId}, "dummy", 1);
    }

    public static String getJwtToken(String userId, String userName, String[] resourceId, String clientId, int expDays) throws Exception {
        // Both keys are parsed again on every call; the casts hold only because the class keys are
        // RSA keys.
        RSAPublicKey publicKey = (RSAPublicKey) getPublicKey(publicKeyStrForTest);
        RSAPrivateKey privateKey = (RSAPrivateKey) getPrivateKey(privateKeyStringForTest);

        Algorithm algorithm = Algorithm.RSA256(publicKey, privateKey);
        // Expiry is counted from the current time, so expDays 0 yields a token that has already
        // expired by the time it is checked, and a negative value sets the expiry in the past.
        Instant exp = Instant.now().plus(expDays, ChronoUnit.DAYS);

        // The audience comes from the caller's array, while scope and authorities are fixed single
        // values; the jti claim gets a new 32-character UUID each time, so two tokens made with
        // the same arguments still differ.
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
        // The prefix makes the value ready to use as an HTTP Authorization header; callers that
        // need the bare token must strip it.
        return "Bearer " + token;
    }

    /**
     * Base64 X.509-encoded public key that getPublicKey parses when signing; it is public, so
     * verifying code can read it.
     */
    public static String publicKeyStrForTest = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtDoVGm0ePPsOAD/jNZ2Lm4kc8Wom89ftrebKn2bw0/VRkCJLVS9OTT0ZK86X/XxLNSYe83drKix0M5DbBIT8VSo5g21ZNelDPwYwh04ChNt3fYMUIpkC5WE8oKQaCKETaLb5RHT6lWLLRMbUCooUlRFvxOp92SOsqYpsWUiD37CDEf6mDMlvKE5vU8yAfwu0Llg4BlcWv9anti2QvsmbJsVIh4LwDsI55lXbyVSyQ83axXUHlYPa10Orpy0UKHaGYfJqFm1K5k/WThGlVdm//wdLmCEulTJVkO2lkgSMkYFJ5Z1ZFdHgEjpPmrK0Bd/DxxsOF9ltxnjoSHm+H3Iu8wIDAQAB";
    /**
     * Base64 PKCS#8-encoded private key, the pair of the public key above, read only by the token
     * method.
     */
    private static String privateKeyStringForTest = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQC0OhUabR48+w4AP+M1nYubiRzxaibz1+9e8dmiCrNC5VVMClcFJ81VGNhsmxb4uZk8El7pf1fvTOOfwFmOxGnZMxhFwSs90UU/CjNPObOD47e7roGohDWnTQsduCtTaIQsgnlOuRdTLdsFhyUQjuEMEH/R6b8KZ6lfopkCCOEroCST/oLXpI7pIe9ShVQ/F6HwGIsBBya/3qu4JZT+iGeqjMuXlwYMdyyfHcnLDLTEenxEzDgTx5lGK3slIHSeetUz3bhYaNbbF0SGQaTF3o//A3eTOS4LYtCJ1pNJZCjVtWwqbQdW1tEKPk+qxgVT13BWDo7X4T2YeArNpd4bfk9fBkJSKFXZrkUIWAnEv0WW1yVK9kUCH92iCC3Fo0ZgJF/HSJ3ZZmEBuciBXH3s1MnlKTHf2HHUsebCYt0kkIvaYVv9PVePv+Xs2LqFnLHz1iNg9C4b3PfUMDC9e7xpfaXa6mObr5yWOO0sews6j8RCvxd45wf9EkV/Ouddffnx+9OCZFJl40yh7NmaLc/fX1f41ujGe9GKpVJFCBN8vHrxrnOx9ongE53erE3c86U4MAy+7RpfM08zEvNaWhHANfBJX/4UhZN/PVFDtksfhUvdSNgHBa4GMyMQODNqon+L3wMI/Rly1ayac8E6YoiOhoS+Udc3JPVuXaqOhQci3sc5TMNcVs7G5b/1+RHBpQHuEbBdxayhe3HpRSXB6Yrr16toFoC4PsMu59z/6zORF5Q+oEszCSD2Ajq0ILI41Fj1T3McLW27G7OUSJFaEmVoba7vy2rNilOL+nlgl5twppEzw/vdmb60yR2gVOdEnKd2feNjR8tUYZ5D5iwOH36VhtkIeZy8Rkj6oguMwEqpigEGpQGHdu0fTmaZ/f6xIETTKcPnq5k+RFmLzAJ/JM4MBWg0A9gSTMlwW7rlUwD12pTUnw2Vjc9ubNpa5kfvdviz7Vssi2gyj7Ynv97HxkFaz7imWIUqm7Rn3umBaSskVtYMJJq9oahtM8auxRMd/0dkaOtjjXAs9oKwAqkgvrd2OHZwOTWGsH1rlYQjN9aaVJ6jgBNpAhHe7PDDeLkiLfrBTWKWwrRwXUFDlG1Fp2pjdIPqJilj0zQpwi1WcQOdMie6P6v/r/XpLvt3Il56KAqUdrLHZMzVwBsGEO6jrwkscGlIElamU7+Ez+gKLHXmkGJo4LAhfXCVkfVAX71EJ9x+JLwm2dt6EjRHs/ljFNLvc0pPlwr5AbADNpcYfF87oQB1eft7KukjyUPVI1VoFXHPOSXr72/UQyGKFivglLPmXw2WoV2yfpytnG48cfC5lRiJC1mpkbqan4+iIdb0FryetCI7ioCo9wWMQDbSHThMoIjcKeimi52BuKYY2H4YAgfvJMR9XO9m6BCHfOQY0SAWPdUss0SooPLeY8HU5aEzFdmt9A0+yb2grpD2n1vUqLv1aqZHtmDI1w+Sj/n5N1KaPXo12DISEDPkh0AjRAzMLfiPPfTMOMu0G4ThAqOa2/ztCnc8UaXxlrPcmJgWq8SpGQ8Y4EIF2lpTyZFMDHQ94LY0859ZTFTvR9R7kWm=";
}
