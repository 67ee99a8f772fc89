/*
 * Contributes extra persistence properties through an application-scoped CDI producer field; the
 * map is filled once, after the bean is constructed.
 */
package io.lornevex.cdi.entitymanager.test;

import io.lornevex.cdi.entitymanager.api.PersistenceConfigurationProperties;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;

@ApplicationScoped
public class HibernateDDLUpdateProperties {
	
	@Produces @PersistenceConfigurationProperties
	Map<String, String> properties = new HashMap<>();
	
	@PostConstruct
	void init() {
		// Asks Hibernate to update the schema to match the mapped entities at startup.
		properties.put("hibernate.hbm2ddl.auto", "update");
	}
}
