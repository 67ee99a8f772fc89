/*
 * Starts one embedded Jetty server per test class with the webtoken app, and signs tokens with the
 * app's own WebTokenService. test1 must answer without a token. test2 must accept a token carrying
 * the role "test", sent in the Authorization header or cookie. Bad, expired, wrong-host,
 * wrong-role and malformed-roles tokens must get a 401 HTML page that names the reason.
 */
package io.lornevex.cdi.webtoken.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.lornevex.cdi.webtoken.impl.exception.NotAllowedExceptionMapper;
import io.lornevex.cdi.webtoken.service.WebTokenService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.enterprise.inject.spi.CDI;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.AbstractConfiguration;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.jboss.resteasy.cdi.CdiInjectorFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Boots the app in embedded Jetty, as jetty:run does, and calls it over HTTP.
 */
public class TestApiTest {

	/**
	 * Shared by every test and stopped once in stop.
	 */
	static Server server;
	static String base;
	/**
	 * Looked up after the server has started, since the lookup needs the running container.
	 */
	static WebTokenService tokens;

	/**
	 * Serves the webapp folder with these classes, and the jars or folders that hold the given
	 * classes, as the webapp's own classes.
	 */
	public static Server start(String webappFolder, Class<?>... webappClasses) throws Exception {
		Server server = new Server();
		// No port is set, so Jetty binds a free one, which callers read back through getLocalPort.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext webapp = new WebAppContext(webappFolder, "/");
		// Classes on the test's class path are loaded from there first, so the test and the webapp
		// share them.
		webapp.setParentLoaderPriority(true);
		// What the web-fragment of the resteasy-cdi jar sets, as the jar is not scanned here.
		webapp.setInitParameter("resteasy.injector.factory", CdiInjectorFactory.class.getName());
		List<Configuration> configurations = new ArrayList<>();
		// Keeps Jetty's default configurations and adds annotation scanning, which the webapp
		// needs to find its annotated classes.
		Collections.addAll(configurations, webapp.getConfigurations());
		configurations.add(new AnnotationConfiguration());
		configurations.add(new AbstractConfiguration() {
			@Override
			public void preConfigure(WebAppContext context) throws Exception {
				List<Resource> dirs = new ArrayList<>();
				for (Class<?> c : webappClasses) {
					// The code source location is the jar or folder the class was loaded from, so
					// the scan covers everything next to it.
					dirs.add(Resource.newResource(c.getProtectionDomain().getCodeSource().getLocation()));
				}
				context.getMetaData().setWebInfClassesDirs(dirs);
			}
		});
		webapp.setConfigurations(configurations.toArray(new Configuration[0]));
		server.setHandler(webapp);
		server.start();
		return server;
	}

	@BeforeClass
	public static void boot() throws Exception {
		server = start("src/main/webapp", TestApi.class, NotAllowedExceptionMapper.class);
		// Every path in the tests is resolved against this base.
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/api/test/";
		tokens = CDI.current().select(WebTokenService.class).get();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	static HttpResponse<String> get(String path, String header, String value) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
		// Passing null as the header sends the request with no header at all.
		if (header != null) {
			request.header(header, value);
		}
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	static void assertRefused(String token, String message) throws Exception {
		HttpResponse<String> response = get("test2", "Authorization", token);
		assertEquals(401, response.statusCode());
		// Refusals are rendered as an HTML page, not as plain text.
		assertTrue(response.headers().firstValue("Content-Type").get().startsWith("text/html"));
		assertTrue(response.body(), response.body().contains("Unauthorized") && response.body().contains(message));
	}

	@Test
	public void test1AnswersWithoutToken() throws Exception {
		HttpResponse<String> response = get("test1", null, null);
		assertEquals(200, response.statusCode());
		assertEquals("OK", response.body());
	}

	@Test
	public void test2AnswersForTokenInHeaderOrCookie() throws Exception {
		assertEquals("OK", get("test2", "Authorization", tokens.sign("test")).body());
		assertEquals("OK", get("test2", "Cookie", "Authorization=" + tokens.sign("test")).body());
		assertEquals("OK", get("test2", "Authorization", tokens.sign(new String[] {"test"}, null, 60, "127.0.0.1")).body());
	}

	@Test
	public void test2RefusesWithoutAllowedToken() throws Exception {
		HttpResponse<String> response = get("test2", null, null);
		assertEquals(401, response.statusCode());
		// The refusal page also names the secured class and method.
		assertTrue(response.body().contains("No token found in header<br><b>io.lornevex.cdi.webtoken.app.TestApi.test2</b>"));
		// Appending a character breaks the signature, which is reported as no token.
		assertRefused(tokens.sign("test") + "x", "No token found in header");
		// The token is bound to another host than the caller's, so it counts as missing.
		assertRefused(tokens.sign(new String[] {"test"}, null, 60, "192.0.2.1"), "No token found in header");
		// An exp claim of 1 lies long in the past, so the token has expired.
		assertRefused(tokens.sign(new String[] {"test"}, Collections.singletonMap("exp", 1), 0), "No token found in header");
		// A valid token whose only role is "other" gets a different reason.
		assertRefused(tokens.sign("other"), "No matching role found");
		// A roles claim given as a single string rather than a list is reported as no roles.
		assertRefused(tokens.sign(new String[] {"test"}, Collections.singletonMap("roles", "test"), 60), "No roles found");
	}
}
