/*
 * Builds one application-wide JWTSigner from the injected @Secret string and exposes it as the
 * @Secret signer used to issue tokens.
 */
package io.lornevex.cdi.webtoken.impl.producer;

import com.auth0.jwt.JWTSigner;

import io.lornevex.cdi.webtoken.Secret;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;

@ApplicationScoped
public class SignerProducer {

	@Inject
	@Secret
	String secret;

	@Produces @Secret
	private JWTSigner signer;  
	
    @PostConstruct
    void init() {
    	// This runs in @PostConstruct because the secret field is filled only after construction.
    	signer = new JWTSigner(secret);
    }
}
