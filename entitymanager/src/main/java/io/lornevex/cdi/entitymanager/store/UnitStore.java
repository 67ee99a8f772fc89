/*
 * Maps each unit name to one EntityManagerStore that is created lazily on first lookup and shared
 * by all threads; every method is static synchronized, so all of them share one class-wide lock.
 */
package io.lornevex.cdi.entitymanager.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitStore {

	public synchronized static EntityManagerStore get(String unitName) {
		EntityManagerStore store = map.get(unitName);
		if (store == null) {
			store = new EntityManagerStore();
			map.put(unitName, store);
		}//if

		return store;
	}//get()

	public synchronized static void clear(String unitName) {
		map.remove(unitName);
	}//clear()

	public synchronized static List<EntityManagerStore> getAllCurrentStores() {
		// Copies the values so callers iterate outside the lock.
		return new ArrayList<>(map.values());
	}//getAllCurrentStores()

	private final static Map<String, EntityManagerStore> map = new HashMap<>();

}//class UnitStore
