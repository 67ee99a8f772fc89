/*
 * Builds one application-wide JWTVerifier from the same @Secret string the signer uses, so tokens
 * signed there verify here.
 */
package io.lornevex.cdi.webtoken.impl.producer;

import com.auth0.jwt.JWTVerifier;

import io.lornevex.cdi.webtoken.Secret;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;

@ApplicationScoped
public class VerifierProducer {

	@Inject
	@Secret
	String secret;

	@Produces @Secret
	private JWTVerifier verifier;  
	
    @PostConstruct
    void init() {
    	// This is created after injection because the constructor needs the injected secret.
    	verifier = new JWTVerifier(secret);
    }
}
