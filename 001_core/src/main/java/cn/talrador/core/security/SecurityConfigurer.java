/*
 * Builds the JWT beans behind the OAuth2 token store from the talrador.jwt keys.
 * jwtAccessTokenConverter decodes the public key, then picks one of two setups. With no private
 * key configured, only the converter's verifier is replaced. With a private key, the converter
 * gets the whole key pair and can also sign. jwtTokenStore wraps that same converter, so tokens
 * are read from their JWT content and are not kept in a store.
 */
package cn.talrador.core.security;

import cn.talrador.core.utils.SecurityHelper;

import com.google.common.base.Strings;

import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.security.jwt.crypto.sign.RsaVerifier;
import org.springframework.security.oauth2.provider.token.store.JwtAccessTokenConverter;
import org.springframework.security.oauth2.provider.token.store.JwtTokenStore;

/**
 * JWT token store: RS256, the public key verifies, the private key (where set) signs. Imported by
 * EnableJwtTokenStore.
 */
public class SecurityConfigurer {

    @Value("${talrador.jwt.public-key}")
    private String publicKey;

    /**
     * The empty default makes the private key optional, so a service that only checks tokens can
     * leave it unset.
     */
    @Value("${talrador.jwt.private-key:}")
    private String privateKey;

    @Bean
    public JwtAccessTokenConverter jwtAccessTokenConverter() throws Exception {
        JwtAccessTokenConverter converter = new JwtAccessTokenConverter();
        RSAPublicKey rsaPublicKey = (RSAPublicKey) SecurityHelper.getPublicKey(publicKey);
        // Strings.isNullOrEmpty covers both the empty default and a key set to a blank value.
        if (Strings.isNullOrEmpty(privateKey)) {
            converter.setVerifier(new RsaVerifier(rsaPublicKey));
        } else {
            converter.setKeyPair(new KeyPair(rsaPublicKey, SecurityHelper.getPrivateKey(privateKey)));
        }
        return converter;
    }

    @Bean
    public JwtTokenStore jwtTokenStore(JwtAccessTokenConverter jwtAccessTokenConverter) {
        return new JwtTokenStore(jwtAccessTokenConverter);
    }
}
