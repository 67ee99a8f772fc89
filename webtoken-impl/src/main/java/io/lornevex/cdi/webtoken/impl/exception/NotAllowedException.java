package io.lornevex.cdi.webtoken.impl.exception;

/**
 * Thrown when a secured method is called without an allowed token.
 */
public class NotAllowedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String className;
	private final String methodName;

	public NotAllowedException(String className, String methodName, String message) {
		super(message);
		this.className = className;
		this.methodName = methodName;
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}
}
