/*
 * Shared keys naming the authorization header and the role and host claims.
 */
package io.lornevex.cdi.webtoken;

public interface Constants {
    String HEADER_KEY = "Authorization";
    String ROLE_KEY = "roles";
    String HOST_KEY = "host";
}
