/*
 * Describes to the container a hand-built, application-scoped bean of PersistenceStatusImpl. It
 * can be injected as PersistenceStatus, as PersistenceStatusImpl or as Object, carries the Default
 * and Any qualifiers, and has no injection points. The scope means the container keeps one
 * instance per application, and create is only called to make it.
 */
package io.lornevex.cdi.entitymanager.bean;

import io.lornevex.cdi.entitymanager.api.PersistenceStatus;
import io.lornevex.cdi.entitymanager.status.PersistenceStatusImpl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Default;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.enterprise.util.AnnotationLiteral;

/**
 * Bean for the one application-scoped status that counts the open EntityManagers of all
 * configurations.
 */
public class PersistenceStatusBean implements Bean<PersistenceStatusImpl> {

    @Override
    public PersistenceStatusImpl create(CreationalContext<PersistenceStatusImpl> creationalContext) {
        return new PersistenceStatusImpl();
    }

    @Override
    public void destroy(PersistenceStatusImpl instance, CreationalContext<PersistenceStatusImpl> creationalContext) {
        // The instance needs no cleanup of its own, so destroy only releases what the container
        // tracked for it.
        creationalContext.release();
    }

    @Override
    public Set<Type> getTypes() {
        Set<Type> set = new HashSet<>();
        set.add(Object.class);
        // These types decide which injection points resolve to this bean; an unqualified
        // PersistenceStatus injection point matches through this entry and Default.
        set.add(PersistenceStatus.class);
        set.add(PersistenceStatusImpl.class);
        return set;
    }

    @Override
    public Set<Annotation> getQualifiers() {
        Set<Annotation> set = new HashSet<>();
        // A custom Bean must list Default itself, or plain injection points would not match it.
        set.add(new AnnotationLiteral<Default>() {});
        set.add(new AnnotationLiteral<Any>() {});
        return set;
    }

    @Override
    public Class<? extends Annotation> getScope() {
        return ApplicationScoped.class;
    }

    @Override
    public String getName() {
        // Gives the bean an EL name, so it can also be looked up by that name.
        return "persistencestatus";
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
        return PersistenceStatusImpl.class;
    }

    @Override
    public Set<InjectionPoint> getInjectionPoints() {
        return Collections.emptySet();
    }

    @Override
    public boolean isNullable() {
        // Returning false means the container never expects create to yield null.
        return false;
    }
}
