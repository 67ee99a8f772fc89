package io.lornevex.cdi.webtoken.impl.producer;

import io.lornevex.cdi.webtoken.Secret;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;

/**
 * This is an example producer which produces a random string secret.
 * 
 * Ideally this string should be set in a configuration file or elsewhere, instead of being set randomly
 */
@ApplicationScoped
public class RandomSecretProducer {
	
	private static final Random RNG = new SecureRandom();
	
    @Produces @Secret
    private String secret;  
    
    @PostConstruct
    void init() {
    	// 256 random bits in base 36 give up to 50 characters after the prefix. A new secret is
    	// made at each start, so tokens signed earlier stop verifying.
    	secret = "secret" + new BigInteger(256, RNG).toString(36);
    }

}
