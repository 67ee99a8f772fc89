/*
 * Gives the current token string, its claims map and its role names.
 */
package io.lornevex.cdi.webtoken.service;

import java.util.Collection;
import java.util.Map;

public interface CurrentTokenService {
    String getCurrentToken();

    Map<String, Object> getClaims();

    Collection<String> getRoles();
}
