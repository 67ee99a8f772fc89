/*
 * Boots Weld with an unqualified in-memory configuration, a properties bean and a
 * @Second-qualified configuration, then checks the beans the entity manager extension adds. Each
 * configuration must get its own manager and factory, pointing at its own database and with its
 * own properties. Creating and destroying a manager must move the shared open count. A manager
 * bean whose qualifiers match no configuration must fail in create without counting. The request
 * listener must close and clear managers held in UnitStore.
 */
package io.lornevex.cdi.entitymanager;

import static java.lang.annotation.RetentionPolicy.RUNTIME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import io.lornevex.cdi.entitymanager.api.PersistenceConfigurationProperties;
import io.lornevex.cdi.entitymanager.api.PersistenceStatus;
import io.lornevex.cdi.entitymanager.bean.EntityManagerBean;
import io.lornevex.cdi.entitymanager.bean.EntityManagerFactoryBean;
import io.lornevex.cdi.entitymanager.bean.PersistenceStatusBean;
import io.lornevex.cdi.entitymanager.config.PersistenceContextConfiguration;
import io.lornevex.cdi.entitymanager.store.UnitStore;
import io.lornevex.cdi.entitymanager.test.HibernateDDLUpdateProperties;
import io.lornevex.cdi.entitymanager.test.MemDBConfig;
import io.lornevex.cdi.entitymanager.web.EMRequestListener;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.util.AnnotationLiteral;
import javax.inject.Qualifier;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.hibernate.Session;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.Test;

public class EntityManagerExtensionTest {

    /**
     * Qualifier that marks the second configuration and everything produced for it.
     */
    @Qualifier
    @Retention(RUNTIME)
    public @interface Second {
    }

    @Second
    public static class SecondDBConfig extends MemDBConfig {
        /**
         * Qualified with both Second and PersistenceConfigurationProperties, so it is merged only
         * into the Second factory; the first test checks that the unqualified factory lacks
         * hibernate.show_sql.
         */
        @Produces @Second @PersistenceConfigurationProperties
        static Map<String, String> properties = Collections.singletonMap("hibernate.show_sql", "true");

        @Override
        public String getUrl() {
            return "jdbc:h2:mem:second";
        }
    }

    static WeldContainer boot() {
        // Each test gets a fresh container, so open counts and stored managers do not carry over
        // between tests.
        return new Weld().addBeanClasses(MemDBConfig.class, HibernateDDLUpdateProperties.class, SecondDBConfig.class).initialize();
    }

    static String url(EntityManager em) {
        // Reads the URL from the live JDBC connection under the Hibernate session, which proves
        // which database the manager really uses.
        return em.unwrap(Session.class).doReturningWork(c -> c.getMetaData().getURL());
    }

    @Test
    public void eachConfigurationGetsItsOwnManager() {
        try (WeldContainer weld = boot()) {
            EntityManager em = weld.select(EntityManager.class).get();
            EntityManager second = weld.select(EntityManager.class, new AnnotationLiteral<Second>() {}).get();
            assertEquals("jdbc:h2:mem:test", url(em));
            assertEquals("jdbc:h2:mem:second", url(second));
            Map<String, Object> properties = weld.select(EntityManagerFactory.class).get().getProperties();
            // hibernate.hbm2ddl.auto set to update comes from the unqualified properties bean, so
            // only the default factory should have it.
            assertEquals("update", properties.get("hibernate.hbm2ddl.auto"));
            assertNull(properties.get("hibernate.show_sql"));
            assertEquals("true", weld.select(EntityManagerFactory.class, new AnnotationLiteral<Second>() {}).get().getProperties().get("hibernate.show_sql"));
        }
    }

    @Test
    public void openCountFollowsManagers() {
        try (WeldContainer weld = boot()) {
            PersistenceStatus status = weld.select(PersistenceStatus.class).get();
            Instance<EntityManager> instance = weld.select(EntityManager.class);
            EntityManager em = instance.get();
            // Getting one manager counts as one open.
            assertEquals(1, status.getOpenCount());
            // Destroying it through the Instance must close it and bring the count back to zero.
            instance.destroy(em);
            assertFalse(em.isOpen());
            assertEquals(0, status.getOpenCount());
        }
    }

    @Test
    public void qualifiersWithoutConfigurationGiveNoManager() {
        try (WeldContainer weld = boot()) {
            BeanManager bm = weld.getBeanManager();
            // Resolving the unqualified beans yields the instances the extension registered, which
            // is why the casts hold.
            EntityManagerFactoryBean factoryBean = (EntityManagerFactoryBean) bm.resolve(bm.getBeans(EntityManagerFactory.class));
            PersistenceStatusBean statusBean = (PersistenceStatusBean) bm.resolve(bm.getBeans(PersistenceStatus.class));
            // No configuration uses this annotation as a qualifier, so create has no configuration
            // to look up and must throw NoSuchElementException.
            Annotation unknown = new AnnotationLiteral<PersistenceConfigurationProperties>() {};
            EntityManagerBean bean = new EntityManagerBean(bm, new PersistenceContextConfiguration(Collections.singleton(unknown)), factoryBean, statusBean);
            try {
                bean.create(bm.createCreationalContext(bean));
                fail();
            } catch (NoSuchElementException e) {
                // After the failed create, the shared count must still be zero, so a failure must
                // not leave a manager counted.
                assertEquals(0, weld.select(PersistenceStatus.class).get().getOpenCount());
            }
        }
    }

    @Test
    public void requestListenerClosesStoredManagers() {
        try (WeldContainer weld = boot()) {
            EntityManager em = weld.select(EntityManager.class).get();
            // Puts the manager into the store under "test"; requestDestroyed, even called with
            // null, must close it and empty that slot.
            UnitStore.get("test").set(em);
            new EMRequestListener().requestDestroyed(null);
            assertFalse(em.isOpen());
            assertNull(UnitStore.get("test").get());
        }
    }
}
