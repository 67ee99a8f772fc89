/*
 * Application-scoped repository for the example's Item, giving DefaultRepository the entity class
 * and the name of its id field.
 */
package io.lornevex.cdi.example;

import io.lornevex.cdi.entitymanager.repository.DefaultRepository;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class ItemRepository extends DefaultRepository<Item, Long> {

    @Override
    protected Class<Item> getEntityClass() {
        return Item.class;
    }

    @Override
    protected String getIDFieldName() {
        return "id";
    }
}
