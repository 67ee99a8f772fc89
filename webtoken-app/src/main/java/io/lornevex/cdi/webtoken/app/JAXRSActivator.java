/*
 * Activates JAX-RS and roots its resource paths at api.
 */
package io.lornevex.cdi.webtoken.app;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

@ApplicationPath("api")
public class JAXRSActivator extends Application {

}
