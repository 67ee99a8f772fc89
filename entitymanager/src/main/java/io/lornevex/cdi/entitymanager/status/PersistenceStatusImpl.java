/*
 * Holds one thread-safe counter that is read through the PersistenceStatus interface and changed
 * by signed amounts.
 */
package io.lornevex.cdi.entitymanager.status;

import io.lornevex.cdi.entitymanager.api.PersistenceStatus;

import java.util.concurrent.atomic.AtomicInteger;

public class PersistenceStatusImpl implements PersistenceStatus {
  private final AtomicInteger openCount = new AtomicInteger();
  
  @Override
  public int getOpenCount() {
    return openCount.get();
  }

  /**
   * A negative amount lowers the count, and no lower or upper bound is checked.
   */
  public void incrementOpenCount(int amount) {
    openCount.addAndGet(amount);
  }

}
