package io.lornevex.cdi.entitymanager.config;

import java.lang.annotation.Annotation;
import java.util.Set;

/**
 * The qualifier set of one persistence configuration; an empty set means unqualified.
 */
public class PersistenceContextConfiguration {

    private final Set<Annotation> qualifiers;

    public PersistenceContextConfiguration(Set<Annotation> qualifiers) {
        this.qualifiers = qualifiers;
    }

    public Set<Annotation> getQualifiers() {
        return qualifiers;
    }
}
