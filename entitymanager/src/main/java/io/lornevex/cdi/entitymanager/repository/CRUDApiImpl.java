package io.lornevex.cdi.entitymanager.repository;

import io.lornevex.cdi.entitymanager.api.crud.CRUD;
import io.lornevex.cdi.entitymanager.api.crud.CRUDApi;

import java.io.Serializable;
import java.util.List;

import javax.inject.Inject;
import javax.ws.rs.PathParam;

/**
 * Delegates to the injected CRUD. read() and write() are empty hooks that subclasses can override;
 * they run before every read or write.
 */
public abstract class CRUDApiImpl<E, K extends Serializable> implements CRUDApi<E, K> {
    
    @Inject
    CRUD<E, K> crud;
            
    protected void read() {
        
    }
    
    protected void write() {
        
    }

    @Override
    public List<E> getAll() {
        read();
        return crud.findAll();
    }

    @Override
    public E getById(@PathParam("id") K id) {
        read();
        return crud.findById(id);
    }

    @Override
    public E create(E item) {
        write();
        return crud.save(item);
    }

    /**
     * The id parameter is not used. save merges the item exactly as given.
     */
    public E update(@PathParam("id") K id, E item) {
        write();
        return crud.save(item);
    }

    @Override
    public boolean remove(@PathParam("id") K id) {
        write();
        // getById runs the read() hook as well, so a removal calls write() and then read(). The
        // method returns false when no entity has the id, else true once it is removed.
        E entity = getById(id);
        if (entity == null) {
            return false;
        }
        crud.remove(entity);
        return true;
    }

}
