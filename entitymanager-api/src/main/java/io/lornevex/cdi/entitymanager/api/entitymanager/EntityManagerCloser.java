/*
 * Holds one EntityManager taken from a CDI Instance, so try-with-resources hands it back
 * automatically.
 */
package io.lornevex.cdi.entitymanager.api.entitymanager;

import javax.enterprise.inject.Instance;
import javax.persistence.EntityManager;

public class EntityManagerCloser implements AutoCloseable {

    private final Instance<EntityManager> instance;

    private EntityManager em;

    public EntityManagerCloser(Instance<EntityManager> instance) {
        this.instance = instance;
        // Resolved eagerly, so the manager exists before the try block uses it.
        this.em = instance.get();
    }

    @Override
    public void close() {
        // Returns the manager to the container through Instance.destroy instead of calling
        // em.close() directly.
        instance.destroy(em);
    }

    public EntityManager getEntityManager() {
        return em;
    }
}
