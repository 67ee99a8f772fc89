package io.lornevex.cdi.example;

import io.lornevex.cdi.entitymanager.test.MigratedMemDBConfig;

import javax.enterprise.context.ApplicationScoped;

/**
 * The configuration of the example: H2 in memory, migrated from db/migration.
 */
@ApplicationScoped
public class ItemDatabase extends MigratedMemDBConfig {
}
