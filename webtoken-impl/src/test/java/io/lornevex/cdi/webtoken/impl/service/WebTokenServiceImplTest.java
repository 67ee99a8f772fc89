/*
 * Signs and verifies tokens with a "secret" signer and verifier set straight on the service's
 * fields. It checks that roles, extra claims and host come back, that sign without a lifetime sets
 * exp about an hour ahead, that a lifetime of 0 sets no exp, and that verifying null gives null.
 */
package io.lornevex.cdi.webtoken.impl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.auth0.jwt.JWTSigner;
import com.auth0.jwt.JWTVerifier;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class WebTokenServiceImplTest {

	static WebTokenServiceImpl service() {
		WebTokenServiceImpl service = new WebTokenServiceImpl();
		service.signer = new JWTSigner("secret");
		service.verifier = new JWTVerifier("secret");
		return service;
	}

	@Test
	public void verifyGivesBackSignedClaims() {
		WebTokenServiceImpl service = service();
		Map<String, Object> claims = service.verify(service.sign(new String[] {"a", "b"}, Collections.singletonMap("user", "u"), 60, "127.0.0.1"));
		assertEquals(Arrays.asList("a", "b"), claims.get("roles"));
		assertEquals("u", claims.get("user"));
		assertEquals("127.0.0.1", claims.get("host"));

		long now = System.currentTimeMillis() / 1000;
		// exp is in seconds, so it is compared with the current time in seconds; the result must
		// lie just under or at 3600.
		long expiry = ((Number) service.verify(service.sign("a")).get("exp")).longValue() - now;
		assertTrue(expiry > 3590 && expiry <= 3600);
	}

	@Test
	public void expiryOfZeroSetsNone() {
		WebTokenServiceImpl service = service();
		assertFalse(service.verify(service.sign(new String[] {"a"}, 0)).containsKey("exp"));
	}

	@Test
	public void missingTokenGivesNull() {
		assertNull(service().verify(null));
	}
}
