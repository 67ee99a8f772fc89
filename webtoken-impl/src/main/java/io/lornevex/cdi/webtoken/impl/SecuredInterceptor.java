/*
 * Guards each call intercepted through the @Secured binding by checking the caller's web token
 * against the roles the target allows. It reads the verified claims from the token service and
 * gathers the allowed roles from annotations. The call proceeds on the first role the user and the
 * target share, and every other path throws NotAllowedException naming the class and method.
 */
package io.lornevex.cdi.webtoken.impl;

import com.auth0.jwt.JWTVerifier;

import io.lornevex.cdi.webtoken.Constants;
import io.lornevex.cdi.webtoken.Secret;
import io.lornevex.cdi.webtoken.Secured;
import io.lornevex.cdi.webtoken.impl.exception.NotAllowedException;
import io.lornevex.cdi.webtoken.service.CurrentTokenService;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Priority;
import javax.inject.Inject;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSR interceptor for authorizing access
 */
@Interceptor
@Secured(roles = "")
@Priority(50)
public class SecuredInterceptor {

	@Inject
	CurrentTokenService currentToken;

	@Secret
	@Inject
	JWTVerifier verifier;

	private static final Logger logger = LoggerFactory.getLogger(SecuredInterceptor.class);

	private Set<String> getAllowedRoles(Method method) {
		Set<String> roles = new HashSet<>();
		Secured secured = method.getAnnotation(Secured.class);
		if (secured != null) {
			for (String role: secured.roles()) {
				roles.add(role);
			}
		}
		secured = method.getDeclaringClass().getAnnotation(Secured.class);
		if (secured != null) {
			for (String role: secured.roles()) {
				roles.add(role);
			}
		}
		return roles;
	}

	@AroundInvoke
	public Object aroundInvoke(final InvocationContext ic) throws Exception {

		Method method = ic.getMethod();
		String methodName = method.getName();
		String className = method.getDeclaringClass().getName();

		Map<String, Object> claims = currentToken.getClaims();

		// Null covers a missing token, a token that failed verification, and one bound to another
		// host, and all of these are rejected alike.
		if (claims == null) {
			throw new NotAllowedException(className, methodName, "No token found in header");
		}

		logger.debug("Got claims: {}", claims);

		// The role claim must be a collection. An absent or single-valued claim falls through to
		// the final rejection.
		if (claims.get(Constants.ROLE_KEY) instanceof Collection) {
			Collection<String> roles = currentToken.getRoles();
			Set<String> allowedRoles = getAllowedRoles(ic.getMethod());

			// The first allowed role found among the user's roles lets the call proceed. An empty
			// allowed set or empty user roles always reaches the rejection below.
			for (String allowedRole : allowedRoles) {
				for (String userRole : roles) {
					if (allowedRole.equals(userRole)) {
						return ic.proceed();
					}
				}
			}
			throw new NotAllowedException(className, methodName, "No matching role found");
		} else {
			logger.debug("No roles found!");
		}
		throw new NotAllowedException(className, methodName, "No roles found");
	}
}
