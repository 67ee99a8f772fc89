/*
 * Closes, when each servlet request ends, the EntityManager the calling thread holds in every
 * unit's store, and empties those slots so a later request on the same thread starts with none.
 */
package io.lornevex.cdi.entitymanager.web;

import io.lornevex.cdi.entitymanager.store.EntityManagerStore;
import io.lornevex.cdi.entitymanager.store.UnitStore;

import java.util.List;

import javax.persistence.EntityManager;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.annotation.WebListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebListener
public class EMRequestListener implements ServletRequestListener {
	private final static Logger logger = LoggerFactory.getLogger(EMRequestListener.class);

	@Override
	public void requestDestroyed(ServletRequestEvent sre) {
		List<EntityManagerStore> list = UnitStore.getAllCurrentStores();
		for (EntityManagerStore store : list) {
			EntityManager entityManager = store.get();
			// The slot is cleared before the open check, so a manager that is already closed is
			// still dropped from the thread.
			store.set(null);
			if (entityManager != null && entityManager.isOpen()) {
				entityManager.close();
				logger.debug("Disposed entitymanager: {}", entityManager);
			}//if
		}//for
	}//requestDestroyed()

	@Override
	public void requestInitialized(ServletRequestEvent sre) {
		// nothing to do
	}//requestInitialized()
}//class EMRequestListener
