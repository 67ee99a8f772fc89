/*
 * Turns a NotAllowedException into a 401 response whose HTML body shows the exception message and,
 * when known, the class and method that refused the call.
 */
package io.lornevex.cdi.webtoken.impl.exception;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class NotAllowedExceptionMapper implements ExceptionMapper<NotAllowedException> {

	@Override
	public Response toResponse(NotAllowedException e) {
		StringBuilder str = new StringBuilder();
		str.append("<h3>Unauthorized</h3>")
		.append("<h5>").append(e.getMessage());

		// The qualified method is appended only when a class name is set, so class com.x.Foo and
		// method bar give <b>com.x.Foo.bar</b> inside the h5.
		if (e.getClassName() != null) {
			str.append("<br><b>")
			.append(e.getClassName()).append(".").append(e.getMethodName())
			.append("</b>");
		}
		str.append("</h5>");

		return Response.status(Response.Status.UNAUTHORIZED).type("text/html").entity(str.toString()).build();
	}

}
