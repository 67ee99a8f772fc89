/*
 * Resolves the current request's token and its claims. The token comes from a request header or,
 * failing that, from a cookie of the same name, and it is verified through the token service on
 * each call. Claims bound to a host are accepted only when that host equals the request's remote
 * host, and roles are read from the verified claims.
 */
package io.lornevex.cdi.webtoken.impl.service;

import io.lornevex.cdi.webtoken.Constants;
import io.lornevex.cdi.webtoken.service.CurrentTokenService;
import io.lornevex.cdi.webtoken.service.WebTokenService;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

@RequestScoped
public class CurrentTokenServiceImpl implements CurrentTokenService {

	@Inject
	HttpServletRequest request;

	@Inject
	WebTokenService webTokenService;

	public String getCurrentToken() {

		String token = request.getHeader(Constants.HEADER_KEY);
		if (token == null) {
			Cookie[] cookies = request.getCookies();
			if (cookies != null) {
				for (Cookie cookie: cookies) {
					// The loop does not stop at a match, so with several cookies of that name the
					// last one wins.
					if (cookie.getName().equals(Constants.HEADER_KEY)) {
						token = cookie.getValue();
					}
				}
			}            
		}        
		return token;
	}

	@Override
	public Map<String, Object> getClaims() {
		Map<String, Object> claims = webTokenService.verify(getCurrentToken());
		
		// Tokens without a host claim pass whatever their origin. A mismatch returns null, so
		// callers treat it as no token.
		if (claims != null && claims.containsKey(Constants.HOST_KEY)) {
			if (!claims.get(Constants.HOST_KEY).equals(request.getRemoteHost())) {
				return null;
			}
		}
		
		return claims;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<String> getRoles() {
		// This verifies the token again instead of reusing earlier claims. Any failure yields an
		// empty set, never null.
		Map<String, Object> claims = getClaims();
		if (claims != null && claims.get(Constants.ROLE_KEY) instanceof Collection) {
			return (Collection<String>) claims.get(Constants.ROLE_KEY);
		} else {
			return Collections.emptySet();
		}
	}

}
