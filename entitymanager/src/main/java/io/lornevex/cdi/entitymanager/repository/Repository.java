/*
 * Gives generic JPA CRUD operations on top of three subclass hooks: the entity class, the id
 * attribute name and an Instance that supplies EntityManagers. Each operation first calls the
 * empty read() or write() hook, which a subclass may override. It then takes a manager through an
 * EntityManagerCloser in try-with-resources, so the closer's close runs when the block ends, even
 * on exceptions. Queries are built with the Criteria API, and writes run inside a resource-local
 * EntityTransaction.
 */
package io.lornevex.cdi.entitymanager.repository;

import io.lornevex.cdi.entitymanager.api.crud.CRUD;
import io.lornevex.cdi.entitymanager.api.entitymanager.EntityManagerCloser;

import java.io.Serializable;
import java.util.List;

import javax.enterprise.inject.Instance;
import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

public abstract class Repository<E, K extends Serializable> implements CRUD<E, K> {
    
    protected abstract Class<E> getEntityClass();
    
    protected abstract String getIDFieldName();
    
    protected abstract Instance<EntityManager> getEntityManagerInstance();
    
    protected void read() {
        
    }
    
    protected void write() {
        
    }

    @Override
    public List<E> findAll() {
        read();
        try (EntityManagerCloser emc = new EntityManagerCloser(getEntityManagerInstance())){
            EntityManager em = emc.getEntityManager();
            CriteriaBuilder cb = em.getCriteriaBuilder();
            CriteriaQuery<E> query = cb.createQuery(getEntityClass());
            Root<E> root = query.from(getEntityClass());
            CriteriaQuery<E> select = query.select(root);
            // where() with no predicates sets no restriction, so the query returns every row of
            // the entity type.
            select.where();
            return em.createQuery(query).getResultList();
        }
    }

    @Override
    public E findById(K id) {
        read();
        try (EntityManagerCloser emc = new EntityManagerCloser(getEntityManagerInstance())){
            EntityManager em = emc.getEntityManager();
            CriteriaBuilder cb = em.getCriteriaBuilder();
            CriteriaQuery<E> query = cb.createQuery(getEntityClass());
            Root<E> root = query.from(getEntityClass());
            CriteriaQuery<E> select = query.select(root);
            // The id is compared for equality against the attribute named by getIDFieldName, so
            // that name must match a mapped attribute of the entity.
            select.where(cb.equal(root.get(getIDFieldName()), id));
            
            // Returns null when no row matches rather than throwing, unlike getSingleResult.
            return em.createQuery(query).getResultList().stream().findFirst().orElse(null);
        }
    }

    @Override
    public E save(E item) {
        write();
        try (EntityManagerCloser emc = new EntityManagerCloser(getEntityManagerInstance())){
            EntityManager em = emc.getEntityManager();
            EntityTransaction tx = em.getTransaction();
            tx.begin();
            // merge returns a managed copy, and that copy is what is returned, not the argument.
            E entity = em.merge(item);
            tx.commit();
            return entity;
        }
    }

    @Override
    public void remove(E item) {
        write();
        try (EntityManagerCloser emc = new EntityManagerCloser(getEntityManagerInstance())){
            EntityManager em = emc.getEntityManager();
            EntityTransaction tx = em.getTransaction();
            tx.begin();
            // JPA's remove throws IllegalArgumentException on a detached entity, so an item that
            // this manager does not hold is merged first.
            if (!em.contains(item)) {
                item = em.merge(item);
            }
            em.remove(item);
            tx.commit();
        }
    }

}
