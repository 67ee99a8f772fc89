/*
 * Describes an H2 in-memory database named test as the persistence configuration, with fixed
 * connection settings and unit name.
 */
package io.lornevex.cdi.entitymanager.test;

import io.lornevex.cdi.entitymanager.api.PersistenceConfiguration;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class MemDBConfig implements PersistenceConfiguration {

	@Override
	public String getUnitName() {
		return "test";
	}

	@Override
	public String getUrl() {
		// Without DB_CLOSE_DELAY, H2 drops this in-memory database once its last connection
		// closes.
		return "jdbc:h2:mem:test";
	}

	@Override
	public String getDriver() {
		return "org.h2.Driver";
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
