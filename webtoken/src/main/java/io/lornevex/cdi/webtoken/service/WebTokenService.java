package io.lornevex.cdi.webtoken.service;

import java.util.Map;

/**
 * Each sign overload returns a token string that verify turns back into its claims map. The
 * varargs form accepts zero roles and leaves the validity period to the implementation. validHours
 * counts whole hours.
 */
public interface WebTokenService {
    /**
     * @param roles the set of roles to be included in the token
     * @return generated token
     */
    String sign(String... roles);

    /**
     * @param roles      the set of roles to be included in the token
     * @param validHours validity period
     * @return generated token with specified validity time
     */
    String sign(String[] roles, int validHours);

    /**
     * @param roles      the set of roles to be included in the token
     * @param map        the set of claims
     * @param validHours validity period
     * @return generated token with specified validity time and claims
     */
    String sign(String[] roles, Map<String, Object> map, int validHours);


    /**
     * @param roles      the set of roles to be included in the token
     * @param claims     the set of claims
     * @param validHours validity period
     * @param audience   the expected audience of this token
     * @return generated token with specified validity time and claims
     */
    String sign(String[] roles, Map<String, Object> claims, int validHours, String audience);

    /**
     * @param token Token
     * @return the decoded claims within the Token
     */
    Map<String, Object> verify(String token);
}
