/*
 * Exercises the repository and transaction helpers against an in-memory database. Each test boots
 * Weld with one chosen configuration plus ItemRepository and ItemApi. The tests cover a save, find
 * and remove round trip, TxRunner commit and rollback with wrapped exceptions, the CRUD API
 * forwarded through a repository adapter, a schema built by migration, and statement logging
 * through P6Spy into target/spy.log.
 */
package io.lornevex.cdi.entitymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.lornevex.cdi.entitymanager.api.tx.TxRunner;
import io.lornevex.cdi.entitymanager.repository.CRUDApiImpl;
import io.lornevex.cdi.entitymanager.repository.CRUDApiRepository;
import io.lornevex.cdi.entitymanager.test.HibernateDDLUpdateProperties;
import io.lornevex.cdi.entitymanager.test.MemDBConfig;
import io.lornevex.cdi.entitymanager.test.MigratedMemDBConfig;
import io.lornevex.cdi.entitymanager.test.P6SpyDBConfig;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import javax.persistence.RollbackException;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.Test;

public class RepositoryTest {

    /**
     * Empty subclass that fixes the generic types, so Weld can manage the CRUD API for Item.
     */
    public static class ItemApi extends CRUDApiImpl<Item, Long> {
    }

    static WeldContainer boot(Class<?>... configuration) {
        // The configuration classes change per test, while the repository and API are always
        // added.
        return new Weld().addBeanClasses(configuration).addBeanClasses(ItemRepository.class, ItemApi.class).initialize();
    }

    static Item item(String name) {
        Item item = new Item();
        item.name = name;
        return item;
    }

    /**
     * Counts by name in a separate query, so assertions see what was really committed rather than
     * what a manager still holds.
     */
    static long count(TxRunner tx, String name) {
        return tx.query(em -> em.createQuery("select count(i) from Item i where i.name = :name", Long.class)
                .setParameter("name", name).getSingleResult());
    }

    @Test
    public void repositorySavesFindsAndRemoves() {
        try (WeldContainer weld = boot(MemDBConfig.class, HibernateDDLUpdateProperties.class)) {
            ItemRepository repository = weld.select(ItemRepository.class).get();
            Item saved = repository.save(item("saved"));
            assertNotNull(saved.id);
            assertEquals("saved", repository.findById(saved.id).name);
            assertTrue(repository.findAll().stream().anyMatch(i -> i.id.equals(saved.id)));
            // An id that was never generated gives null instead of an exception.
            assertNull(repository.findById(-1L));
            repository.remove(saved);
            assertNull(repository.findById(saved.id));
        }
    }

    @Test
    public void txRunnerCommitsRollsBackAndQueries() {
        try (WeldContainer weld = boot(MemDBConfig.class, HibernateDDLUpdateProperties.class)) {
            TxRunner tx = weld.select(TxRunner.class).get();
            tx.run(em -> em.persist(item("committed")));
            assertEquals(1, count(tx, "committed"));
            try {
                // An exception thrown inside run comes out as an IllegalArgumentException wrapping
                // it, and the persist made before it must be rolled back, which the count of zero
                // confirms.
                tx.run(em -> {
                    em.persist(item("rolled back"));
                    throw new IllegalStateException("fails");
                });
                fail();
            } catch (IllegalArgumentException e) {
                assertTrue(e.getCause() instanceof IllegalStateException);
            }
            assertEquals(0, count(tx, "rolled back"));
            Item saved = weld.select(ItemRepository.class).get().save(item("kept"));
            // A 300-character name is expected to be refused by the database when the change is
            // flushed at commit.
            String tooLong = String.join("", Collections.nCopies(300, "x"));
            try {
                // Changing a managed entity inside run is flushed at commit, so the failure
                // arrives as a RollbackException inside IllegalArgumentException.
                tx.run(em -> em.find(Item.class, saved.id).name = tooLong);
                fail();
            } catch (IllegalArgumentException e) {
                assertTrue(e.getCause() instanceof RollbackException);
            }
            try {
                // query behaves the same way: the change made inside it is also committed and
                // fails, which shows query runs in a transaction too.
                tx.query(em -> em.find(Item.class, saved.id).name = tooLong);
                fail();
            } catch (IllegalArgumentException e) {
                assertTrue(e.getCause() instanceof RollbackException);
            }
            // Both failed updates were rolled back, so the item still exists under its original
            // name exactly once.
            assertEquals(1, count(tx, "kept"));
        }
    }

    @Test
    public void crudApiAndItsRepositoryForward() {
        try (WeldContainer weld = boot(MemDBConfig.class, HibernateDDLUpdateProperties.class)) {
            ItemApi api = weld.select(ItemApi.class).get();
            // The anonymous adapter only has to say how to read an id; its other methods forward
            // to the API.
            CRUDApiRepository<Item, Long> repository = new CRUDApiRepository<Item, Long>(api) {
                @Override
                protected Long getId(Item item) {
                    return item.id;
                }
            };
            Item created = repository.save(item("created"));
            created.name = "updated";
            // The update goes through the API directly, and the read back goes through the
            // repository, so both paths are checked together.
            api.update(created.id, created);
            assertEquals("updated", repository.findById(created.id).name);
            assertTrue(repository.findAll().stream().anyMatch(i -> i.id.equals(created.id)));
            repository.remove(created);
            assertNull(api.getById(created.id));
            // Removing an id that is already gone reports false.
            assertFalse(api.remove(created.id));
        }
    }

    @Test
    public void migratedDatabaseHasItsSchema() {
        try (WeldContainer weld = boot(MigratedMemDBConfig.class)) {
            ItemRepository repository = weld.select(ItemRepository.class).get();
            // No DDL-update properties are added here, so the table the save needs must come from
            // the migration configuration.
            assertNotNull(repository.save(item("migrated")).id);
        }
    }

    @Test
    public void p6spyLogsStatements() throws Exception {
        try (WeldContainer weld = boot(P6SpyDBConfig.class, HibernateDDLUpdateProperties.class)) {
            weld.select(ItemRepository.class).get().save(item("spied"));
            // The logged statement shows the bound value in quotes, so finding 'spied' proves the
            // insert went through the spy driver.
            assertTrue(new String(Files.readAllBytes(Paths.get("target/spy.log"))).contains("'spied'"));
        }
    }
}
