/*
 * Supplies a persistence unit name plus the database URL, driver and login credentials.
 */
package io.lornevex.cdi.entitymanager.api;

public interface PersistenceConfiguration {

    String getUnitName();

    String getUrl();

    String getDriver();

    String getUsername();

    String getPassword();

}
