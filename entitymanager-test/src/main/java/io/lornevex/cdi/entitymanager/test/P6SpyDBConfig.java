/*
 * Describes an H2 in-memory database reached through the P6Spy driver, which wraps the real
 * connection to log the SQL passing through it.
 */
package io.lornevex.cdi.entitymanager.test;

import io.lornevex.cdi.entitymanager.api.PersistenceConfiguration;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class P6SpyDBConfig implements PersistenceConfiguration {

	@Override
	public String getUnitName() {
		return "test";
	}

	@Override
	public String getUrl() {
		// The p6spy prefix routes the connection through the P6Spy driver, which opens the H2 URL
		// that follows it.
		return "jdbc:p6spy:h2:mem:test";
	}

	@Override
	public String getDriver() {
		return "com.p6spy.engine.spy.P6SpyDriver";
	}

	@Override
	public String getUsername() {
		return "sa";
	}

	@Override
	public String getPassword() {
		return "";
	}
}
