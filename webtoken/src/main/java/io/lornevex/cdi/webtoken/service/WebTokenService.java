package io.lornevex.cdi.webtoken.service;

import java.util.Map;

/**
 * Each sign overload returns a token string that verify turns back into its claims map. The
 * varargs form accepts zero roles and leaves the validity period to the implementation.
 * expirySeconds counts seconds.
 */
public interface WebTokenService {
    /**
     * @param roles the set of roles to be included in the token
     * @return generated token
     */
    String sign(String... roles);

    /**
     * @param roles         the set of roles to be included in the token
     * @param expirySeconds validity period
     * @return generated token with specified validity time
     */
    String sign(String[] roles, int expirySeconds);

    /**
     * @param roles         the set of roles to be included in the token
     * @param map           the set of claims
     * @param expirySeconds validity period
     * @return generated token with specified validity time and claims
     */
    String sign(String[] roles, Map<String, Object> map, int expirySeconds);


    /**
     * @param roles         the set of roles to be included in the token
     * @param claims        the set of claims
     * @param expirySeconds validity period
     * @param host          the client address that the token is tied to
     * @return generated token with specified validity time and claims
     */
    String sign(String[] roles, Map<String, Object> claims, int expirySeconds, String host);

    /**
     * @param token Token
     * @return the decoded claims within the Token
     */
    Map<String, Object> verify(String token);
}
