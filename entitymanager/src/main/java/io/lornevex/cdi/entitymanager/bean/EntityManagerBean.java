/*
 * Produces dependent-scoped JPA EntityManagers for one persistence unit, picked out by the
 * qualifiers in a PersistenceContextConfiguration. create asks the BeanManager for the
 * application-scoped EntityManagerFactory bean and the status bean, looks up the unit's
 * PersistenceConfiguration bean, opens a manager and counts it as open. destroy counts it down and
 * closes it if it is still open. With no configured qualifiers the bean is registered under both
 * Default and Any.
 */
package io.lornevex.cdi.entitymanager.bean;

import io.lornevex.cdi.entitymanager.api.PersistenceConfiguration;
import io.lornevex.cdi.entitymanager.config.PersistenceContextConfiguration;
import io.lornevex.cdi.entitymanager.status.PersistenceStatusImpl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.enterprise.context.Dependent;
import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Default;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.enterprise.util.AnnotationLiteral;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityManagerBean implements Bean<EntityManager> {

    private static final Logger logger = LoggerFactory.getLogger(EntityManagerBean.class);

    private final BeanManager bm;
    private final PersistenceStatusBean statusBean;
    private final EntityManagerFactoryBean factoryBean;
    private final PersistenceContextConfiguration config;
    /**
     * Overwritten on every create call and read only by the debug log there.
     */
    private PersistenceConfiguration configuration;

    public EntityManagerBean(BeanManager bm, PersistenceContextConfiguration config, EntityManagerFactoryBean factoryBean, PersistenceStatusBean statusBean) {
        super();
        this.bm = bm;
        this.config = config;
        this.factoryBean = factoryBean;
        this.statusBean = statusBean;
    }
    
    @Override
    public EntityManager create(CreationalContext<EntityManager> creationalContext) {
        // The factory comes from the shared factory bean, so every manager for this unit is opened
        // from the same cached EntityManagerFactory.
        EntityManagerFactory emf = (EntityManagerFactory) bm.getReference(factoryBean, EntityManagerFactory.class, creationalContext);
        // The cast to the implementation class is needed because incrementOpenCount is called on
        // it.
        PersistenceStatusImpl status = (PersistenceStatusImpl) bm.getReference(statusBean, PersistenceStatusImpl.class, creationalContext);
        // An empty array is passed when the unit is unqualified, and CDI then looks up the Default
        // qualifier.
        Annotation[] qualifiers = config.getQualifiers().toArray(new Annotation[config.getQualifiers().size()]);
        Set<Bean<?>> beans = bm.getBeans(PersistenceConfiguration.class, qualifiers);
        // If no PersistenceConfiguration bean matches, next() throws NoSuchElementException; with
        // several matches, the set's iteration order decides which one is used.
        configuration = (PersistenceConfiguration) bm.getReference(beans.iterator().next(), PersistenceConfiguration.class, creationalContext);
        logger.debug("Got config class: {}", configuration.getClass().getName());
        // The open count goes up here, once the manager exists, and comes down in destroy.
        EntityManager entityManager = emf.createEntityManager();
        status.incrementOpenCount(1);
        logger.debug("Created new entitymanager: {}", entityManager);
        return entityManager;
    }

    @Override
    public void destroy(EntityManager instance, CreationalContext<EntityManager> creationalContext) {
        // The status reference is fetched again because destroy gets no state from create.
        PersistenceStatusImpl status = (PersistenceStatusImpl) bm.getReference(statusBean, PersistenceStatusImpl.class, creationalContext);
        // A null instance is skipped. One already closed by its user is counted down but not
        // closed again.
        if (instance != null) {
            status.incrementOpenCount(-1);
        }
        if (instance != null && instance.isOpen()) {
            logger.debug("Disposed entitymanager: {}", instance);
            instance.close();
        }
    }

    @Override
    public Set<Type> getTypes() {
        Set<Type> set = new HashSet<>();
        set.add(Object.class);
        set.add(EntityManager.class);
        return set;
    }

    @Override
    public Set<Annotation> getQualifiers() {
        // Only the unqualified unit also carries Any; a qualified unit is reachable only through
        // its own qualifiers.
        Set<Annotation> set = new HashSet<>();
        if (config.getQualifiers().isEmpty()) {
            set.add(new AnnotationLiteral<Default>() {});    
            set.add(new AnnotationLiteral<Any>() {}); 
        } else {
            set.addAll(config.getQualifiers());    
        }
        
        return set;
    }

    @Override
    public Class<? extends Annotation> getScope() {
        // Dependent scope gives each injection point its own manager, which is destroyed together
        // with the object that owns it.
        return Dependent.class;
    }

    @Override
    public String getName() {
        return "entitymanager(" + config.getQualifiers() + ")";
    }

    @Override
    public Set<Class<? extends Annotation>> getStereotypes() {
        return Collections.emptySet();
    }

    @Override
    public boolean isAlternative() {
        return false;
    }

    @Override
    public Class<?> getBeanClass() {
        return EntityManagerFactory.class;
    }

    @Override
    public Set<InjectionPoint> getInjectionPoints() {
        return Collections.emptySet();
    }

    @Override
    public boolean isNullable() {
        return false;
    }
}
