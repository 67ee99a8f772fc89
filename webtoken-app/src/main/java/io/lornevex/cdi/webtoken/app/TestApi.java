/*
 * Exposes two plain-text GET endpoints under test, both answering OK, differing only in the
 * Secured role requirement on test2.
 */
package io.lornevex.cdi.webtoken.app;

import io.lornevex.cdi.webtoken.Secured;

import javax.enterprise.context.ApplicationScoped;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@ApplicationScoped
@Path("test")
public class TestApi {

	/**
	 * Unannotated by Secured, unlike test2.
	 */
	@GET
	@Path("test1")
	@Produces(MediaType.TEXT_PLAIN)
	public String test1() {
		return "OK";
	}
	
	@GET
	@Path("test2")
	@Produces(MediaType.TEXT_PLAIN)
	@Secured(roles="test")
	public String test2() {
		return "OK";
	}
}
