/*
 * Reports one integer through getOpenCount; the implementation decides what is counted.
 */
package io.lornevex.cdi.entitymanager.api;

public interface PersistenceStatus {

    int getOpenCount();

}
