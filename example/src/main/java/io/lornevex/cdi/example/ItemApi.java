/*
 * Publishes the inherited CRUD methods for Item as an application-scoped JAX-RS resource under
 * items.
 */
package io.lornevex.cdi.example;

import io.lornevex.cdi.entitymanager.repository.CRUDApiImpl;

import javax.enterprise.context.ApplicationScoped;
import javax.ws.rs.ApplicationPath;
import javax.ws.rs.Path;
import javax.ws.rs.core.Application;

/**
 * JSON CRUD for items under api/items.
 */
@ApplicationScoped
@Path("items")
public class ItemApi extends CRUDApiImpl<Item, Long> {

    /**
     * Sets the JAX-RS root to api, so the resource answers at api/items.
     */
    @ApplicationPath("api")
    public static class Activator extends Application {
    }
}
