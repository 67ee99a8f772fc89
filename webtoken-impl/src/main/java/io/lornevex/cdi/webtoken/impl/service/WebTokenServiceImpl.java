/*
 * Issues and checks signed web tokens with the shared @Secret signer and verifier. The shorter
 * sign overloads fill in defaults and delegate to the four-argument form: a one-hour expiry, no
 * extra claims and no host binding.
 */
package io.lornevex.cdi.webtoken.impl.service;

import com.auth0.jwt.JWTSigner;
import com.auth0.jwt.JWTVerifier;

import io.lornevex.cdi.webtoken.Constants;
import io.lornevex.cdi.webtoken.Secret;
import io.lornevex.cdi.webtoken.service.WebTokenService;

import java.util.HashMap;
import java.util.Map;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

@ApplicationScoped
public class WebTokenServiceImpl implements WebTokenService {

	@Inject
	@Secret
	JWTSigner signer;

	@Inject
	@Secret
	JWTVerifier verifier;

	@Override
	public Map<String, Object> verify(String token) {
		// Any exception from verification becomes null, which callers treat the same as a missing
		// token.
		try {
			return verifier.verify(token);
		} catch (Exception e) {
			return null;
		}
	}

	public String sign(String ... roles) {
		// The default expiry is 3600 seconds, which is one hour.
		return sign(roles, 3600);
	}

	public String sign(String[] roles, int expirySeconds) {
		return sign(roles, null, expirySeconds);
	}

	public String sign(String[] roles, Map<String, Object> additionalClaims, int expirySeconds) {
		return sign(roles, additionalClaims, expirySeconds, null);
	}

	public String sign(String[] roles, Map<String, Object> additionalClaims, int expirySeconds, String host) {	        
		Map<String, Object> claims = new HashMap<String, Object>();
		// Roles are stored under the role key as the given array.
		claims.put(Constants.ROLE_KEY, roles);
		if (additionalClaims != null) {
			// Additional claims are added after roles, so they can replace it. The host is added
			// after them, so it replaces any host they set.
			claims.putAll(additionalClaims);
		}
		if (host != null) {
			claims.put(Constants.HOST_KEY, host);
		}

		JWTSigner.Options options = new JWTSigner.Options();
		// Zero or a negative value leaves the expiry option unset, so no expiry is requested from
		// the signer.
		if (expirySeconds > 0) {
			options.setExpirySeconds(expirySeconds);
		}

		return signer.sign(claims, options);

	}

}
