/*
 * Generic store contract for entities of type E, keyed by a Serializable id.
 */
package io.lornevex.cdi.entitymanager.api.crud;

import java.io.Serializable;
import java.util.List;

public interface CRUD<E, K extends Serializable> {

    List<E> findAll();

    E findById(K id);

    E save(E entity);

    void remove(E entity);
}
