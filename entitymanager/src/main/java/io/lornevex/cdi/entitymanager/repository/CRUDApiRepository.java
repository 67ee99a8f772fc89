/*
 * Implements the repository operations by delegating to a CRUDApi instead of an EntityManager.
 * Because all four operations are overridden, the criteria and transaction code in Repository and
 * its read/write hooks are not used by them. For the same reason, the overrides below that return
 * null are not reached through these operations.
 */
package io.lornevex.cdi.entitymanager.repository;

import io.lornevex.cdi.entitymanager.api.crud.CRUDApi;

import java.io.Serializable;
import java.util.List;

import javax.enterprise.inject.Instance;
import javax.persistence.EntityManager;

public abstract class CRUDApiRepository<E, K extends Serializable> extends Repository<E, K> {
    
    private final CRUDApi<E, K> api;
    
    public CRUDApiRepository(CRUDApi<E, K> api) {
        this.api = api;
    }

    @Override
    public List<E> findAll() {
        return api.getAll();
    }

    @Override
    public E findById(K id) {
        return api.getById(id);
    }

    @Override
    public E save(E item) {
        // Always goes through create, whether the item is new or already stored.
        return api.create(item);
    }

    @Override
    public void remove(E item) {
        // Subclasses supply getId to turn the entity into the key the API removes by; the boolean
        // result is ignored.
        api.remove(getId(item));
    }
    
    protected abstract K getId(E item);

    @Override
    protected Class<E> getEntityClass() {
        return null;
    }

    @Override
    protected String getIDFieldName() {
        return null;
    }

    @Override
    protected Instance<EntityManager> getEntityManagerInstance() {
        return null;
    }

}
