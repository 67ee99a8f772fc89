/*
 * Binds DefaultRepository to Item, giving it the entity class and the name of its id field.
 */
package io.lornevex.cdi.entitymanager;

import io.lornevex.cdi.entitymanager.repository.DefaultRepository;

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
