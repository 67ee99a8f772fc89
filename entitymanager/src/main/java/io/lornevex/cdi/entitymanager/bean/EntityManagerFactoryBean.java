/*
 * Builds and caches one EntityManagerFactory per persistence unit, picked out by the qualifiers of
 * a PersistenceContextConfiguration. On its first call, create resolves the unit's
 * PersistenceConfiguration bean and starts a property map holding C3P0 pool settings and the JDBC
 * connection values. It then merges in maps from beans qualified
 * @PersistenceConfigurationProperties and passes the result to
 * Persistence.createEntityManagerFactory. Later calls return the cached factory, and destroy
 * closes it. Both methods synchronize on this bean, so concurrent first calls build only one
 * factory.
 */
package io.lornevex.cdi.entitymanager.bean;

import io.lornevex.cdi.entitymanager.api.PersistenceConfiguration;
import io.lornevex.cdi.entitymanager.api.PersistenceConfigurationProperties;
import io.lornevex.cdi.entitymanager.config.PersistenceContextConfiguration;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Default;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.enterprise.util.AnnotationLiteral;
import javax.inject.Named;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityManagerFactoryBean implements Bean<EntityManagerFactory> {

    private static final Logger logger = LoggerFactory.getLogger(EntityManagerFactoryBean.class);

    private final BeanManager bm;
    private final PersistenceContextConfiguration config;
    /**
     * Set lazily on the first create call and guarded by the synchronized create and destroy
     * methods.
     */
    private EntityManagerFactory factory;
    /**
     * Assigned before the factory in create, so destroy can read it for its log line whenever the
     * factory is non-null.
     */
    private PersistenceConfiguration configuration;

    public EntityManagerFactoryBean(BeanManager bm, PersistenceContextConfiguration config) {
        super();
        this.bm = bm;
        this.config = config;
        logger.debug("Created new factory-bean for qualifiers: {}", config.getQualifiers());
    }
    
    @Override
    public synchronized EntityManagerFactory create(CreationalContext<EntityManagerFactory> creationalContext) {
        // Later calls skip the whole lookup and return the same instance, whatever creational
        // context they pass.
        if (factory == null) {            
            Set<Annotation> qualifiers = new HashSet<>();
            if (config.getQualifiers().isEmpty()) {
                qualifiers.add(new AnnotationLiteral<Default>() {});    
            } else {
                qualifiers.addAll(config.getQualifiers());    
            }
            Set<Bean<?>> beans = bm.getBeans(PersistenceConfiguration.class, qualifiers.toArray(new Annotation[qualifiers.size()]));
            // Takes the first matching bean; if none matches, next() throws NoSuchElementException
            // and no factory is built.
            configuration = (PersistenceConfiguration) bm.getReference(beans.iterator().next(), PersistenceConfiguration.class, creationalContext);
            logger.debug("Got config class: {}", configuration.getClass().getName());
            
            // The defaults go in first, so any property bean map merged below replaces them key by
            // key. For example, a map holding hibernate.c3p0.max_size replaces the value set here.
            Map<String, String> defaultConfig = new HashMap<>();
            defaultConfig.put("hibernate.connection.provider_class", "org.hibernate.connection.C3P0ConnectionProvider");
            defaultConfig.put("hibernate.c3p0.min_size", "5");
            defaultConfig.put("hibernate.c3p0.max_size", "100");
            defaultConfig.put("hibernate.c3p0.timeout", "100");
            defaultConfig.put("hibernate.c3p0.max_statements", "50");
            defaultConfig.put("hibernate.c3p0.idle_test_period", "1000");
            defaultConfig.put("hibernate.c3p0.validate", "true");
            // The four JDBC values come from the unit's PersistenceConfiguration; HashMap accepts
            // them even when null.
            defaultConfig.put("javax.persistence.jdbc.driver", configuration.getDriver());
            defaultConfig.put("javax.persistence.jdbc.url", configuration.getUrl());
            defaultConfig.put("javax.persistence.jdbc.user", configuration.getUsername());
            defaultConfig.put("javax.persistence.jdbc.password", configuration.getPassword());

            Set<Annotation> propertyQualifiers = new HashSet<>();
            // The property lookup uses Any rather than Default when unqualified, because a bean
            // with only @PersistenceConfigurationProperties has no Default. Beans that also carry
            // another unit's qualifiers are skipped below.
            if (config.getQualifiers().isEmpty()) {
                propertyQualifiers.add(new AnnotationLiteral<Any>() {});    
            } else {
                propertyQualifiers.addAll(config.getQualifiers());    
            }
            // The marker qualifier is always added, so only beans that carry
            // @PersistenceConfigurationProperties match this lookup.
            propertyQualifiers.add(new AnnotationLiteral<PersistenceConfigurationProperties>() {});
            // The lookup is by Object type, so the bean's declared type does not matter. Its
            // instance is cast to Map below, which throws ClassCastException for any other type.
            Set<Bean<?>> propertyBeans = bm.getBeans(Object.class, propertyQualifiers.toArray(new Annotation[propertyQualifiers.size()]));
            for (Iterator<Bean<?>> iterator = propertyBeans.iterator(); iterator.hasNext();) {
                Bean<?> next = iterator.next();
                // The skip applies only to the unqualified unit. A properties bean with just Named
                // besides the marker is kept, while one that also has a custom qualifier belongs
                // to that other unit and is skipped.
                if (config.getQualifiers().isEmpty() && next.getQualifiers().stream().map(Annotation::annotationType)
                        .anyMatch(type -> type != Any.class && type != Default.class && type != Named.class && type != PersistenceConfigurationProperties.class)) {
                    continue;
                }
                @SuppressWarnings("unchecked")
                Map<String, String> map = (Map<String, String>) bm.getReference(next, Object.class, creationalContext);
                logger.debug("Got additional properties: {}", map);
                // When several maps share a key, the last one in the bean set's iteration order
                // wins.
                defaultConfig.putAll(map);
            }
            
            logger.info("Creating entitymanager factory for pu: {}", configuration.getUnitName());
            factory = Persistence.createEntityManagerFactory(configuration.getUnitName(), defaultConfig);
        }
        return factory;
    }

    @Override
    public synchronized void destroy(EntityManagerFactory instance, CreationalContext<EntityManagerFactory> creationalContext) {
        // Closes the cached field rather than the instance argument; with no factory built yet,
        // nothing is closed.
        if (factory != null) {
            logger.info("Shutting down entitymanager factory for pu: {}", configuration.getUnitName());
            factory.close();
        }
    }

    @Override
    public Set<Type> getTypes() {
        Set<Type> set = new HashSet<>();
        set.add(Object.class);
        set.add(EntityManagerFactory.class);
        return set;
    }

    @Override
    public Set<Annotation> getQualifiers() {
        Set<Annotation> set = new HashSet<>();
        if (config.getQualifiers().isEmpty()) {
            set.add(new AnnotationLiteral<Default>() {});    
        } else {
            set.addAll(config.getQualifiers());    
        }
        
        return set;
    }

    @Override
    public Class<? extends Annotation> getScope() {
        // ApplicationScoped gives the container one contextual instance for the whole application,
        // on top of the cache kept in the factory field.
        return ApplicationScoped.class;
    }

    @Override
    public String getName() {
        return "entitymanagerfactory(" + config.getQualifiers() + ")";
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
