/*
 * Runs a caller's callback inside a resource-local transaction on an entity manager obtained
 * through the injected Instance, held by an EntityManagerCloser in try-with-resources. run
 * discards the callback's outcome, while query returns it. Both roll back on failure and rethrow
 * the failure wrapped.
 */
package io.lornevex.cdi.entitymanager.tx;

import io.lornevex.cdi.entitymanager.api.entitymanager.EntityManagerCloser;
import io.lornevex.cdi.entitymanager.api.tx.TxRunner;

import java.util.function.Consumer;
import java.util.function.Function;

import javax.enterprise.context.Dependent;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

@Dependent
public class TxRunnerImpl implements TxRunner {
  @Inject
  Instance<EntityManager> emInstance;

  @Override
  public void run(Consumer<EntityManager> r) {
    // A new closer is made for each call, and its close runs even when the wrapped exception
    // propagates.
    try (EntityManagerCloser emc = new EntityManagerCloser(emInstance)) {
      EntityManager em = emc.getEntityManager();
      EntityTransaction tx = em.getTransaction();
      try {
        tx.begin();
        r.accept(em);
        tx.commit();
      } catch (Exception e) {
        // Any exception from the callback or from commit triggers a rollback of a still active
        // transaction, then surfaces as IllegalArgumentException carrying the cause.
        if (tx.isActive()) {
          tx.rollback();
        }
        throw (new IllegalArgumentException("tx-run", e));
      }
    }
  }

  @Override
  public <T> T query(Function<EntityManager, T> r) {
    try (EntityManagerCloser emc = new EntityManagerCloser(emInstance)) {
      EntityManager em = emc.getEntityManager();
      EntityTransaction tx = em.getTransaction();
      try {
        tx.begin();
        T result = r.apply(em);
        tx.commit();
        // The result reaches the caller only after commit succeeds, so a commit failure discards
        // it.
        return result;
      } catch (Exception e) {
        // The check is needed because rollback on an inactive transaction throws
        // IllegalStateException, which can happen when begin or commit has already failed.
        if (tx.isActive()) {
          tx.rollback();
        }
        throw (new IllegalArgumentException("tx-run", e));
      }
    }
  }
}
