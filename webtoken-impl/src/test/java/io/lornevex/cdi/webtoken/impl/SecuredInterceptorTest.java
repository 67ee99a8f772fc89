/*
 * Checks that the interceptor lets a call through when the token's roles match the Secured roles
 * of the class, even though the method's own roles differ. A stub supplies the token, and a
 * dynamic proxy stands in for the invocation context.
 */
package io.lornevex.cdi.webtoken.impl;

import static org.junit.Assert.assertEquals;

import io.lornevex.cdi.webtoken.Secured;
import io.lornevex.cdi.webtoken.service.CurrentTokenService;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.interceptor.InvocationContext;

import org.junit.Test;

public class SecuredInterceptorTest {

	@Secured(roles = "admin")
	public static class Guarded {
		@Secured(roles = "test")
		public void call() {
		}
	}

	@Test
	public void rolesOfTheClassAreAllowedToo() throws Exception {
		SecuredInterceptor interceptor = new SecuredInterceptor();
		interceptor.currentToken = new CurrentTokenService() {
			public String getCurrentToken() {
				return "token";
			}

			public Map<String, Object> getClaims() {
				return Collections.singletonMap("roles", getRoles());
			}

			public Collection<String> getRoles() {
				return Collections.singletonList("admin");
			}
		};
		Method call = Guarded.class.getMethod("call");
		InvocationContext ic = (InvocationContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {InvocationContext.class},
				(proxy, method, args) -> method.getName().equals("getMethod") ? call : "proceeded");
		assertEquals("proceeded", interceptor.aroundInvoke(ic));
	}
}
