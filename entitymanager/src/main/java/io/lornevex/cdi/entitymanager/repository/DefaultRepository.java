/*
 * Hands Repository an injected Instance of the unqualified, Default EntityManager; subclasses
 * still supply the entity class and the id field name.
 */
package io.lornevex.cdi.entitymanager.repository;

import java.io.Serializable;

import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.persistence.EntityManager;

public abstract class DefaultRepository<E, K extends Serializable> extends Repository<E, K> {
    
    @Inject
    Instance<EntityManager> emInstance;

    @Override
    protected Instance<EntityManager> getEntityManagerInstance() {
        return emInstance;
    }
}
