/*
 * JSON REST contract that maps the CRUD operations onto HTTP: GET on the base path lists
 * everything, POST creates, and GET, PUT and DELETE read the id from the path.
 */
package io.lornevex.cdi.entitymanager.api.crud;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import java.io.Serializable;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@Produces({APPLICATION_JSON})
@Consumes({APPLICATION_JSON})
public interface CRUDApi<E, K extends Serializable> {

    @GET
    List<E> getAll();

    @GET
    @Path("{id: .*}")
    E getById(@PathParam("id") K id);

    @POST
    E create(E entity);

    @PUT
    @Path("{id: .*}")
    E update(@PathParam("id") K id, E entity);

    @DELETE
    @Path("{id: .*}")
    boolean remove(@PathParam("id") K id);
}
