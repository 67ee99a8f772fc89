/*
 * Describes an H2 in-memory database whose schema Flyway rebuilds when the bean is constructed,
 * using the same URL and credentials the persistence unit connects with.
 */
package io.lornevex.cdi.entitymanager.test;

import io.lornevex.cdi.entitymanager.api.PersistenceConfiguration;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;

import org.flywaydb.core.Flyway;

@ApplicationScoped
public class MigratedMemDBConfig implements PersistenceConfiguration {
	
	@PostConstruct
	void init() {
		Flyway flyway = new Flyway();
		flyway.setDataSource(getUrl(), getUsername(), getPassword());
		// Cleaning before migrating drops whatever the database already holds, so migrations run
		// against an empty schema.
		flyway.clean();
		flyway.migrate();
	}
	
	@Override
	public String getUnitName() {
		return "test";
	}

	@Override
	public String getUrl() {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after Flyway's connection closes,
		// so the migrated schema is still there for the persistence unit.
		return "jdbc:h2:mem:test;DB_CLOSE_DELAY=-1";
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
