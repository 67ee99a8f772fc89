/*
 * Holds one EntityManager per thread, so each thread's get returns only what that same thread last
 * set.
 */
package io.lornevex.cdi.entitymanager.store;

import javax.persistence.EntityManager;

public class EntityManagerStore {
	private final ThreadLocal<EntityManager> threadLocal = new ThreadLocal<>();

	public EntityManager get() {
		return threadLocal.get();
	}//get()

	public void set(EntityManager em) {
		threadLocal.set(em);
	}//set()

}//class EntityManagerStore
