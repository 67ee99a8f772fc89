/*
 * Passes an EntityManager to caller code: run for side effects only, query when a result comes
 * back.
 */
package io.lornevex.cdi.entitymanager.api.tx;

import java.util.function.Consumer;
import java.util.function.Function;

import javax.persistence.EntityManager;

public interface TxRunner {

    void run(Consumer<EntityManager> r);

    <T> T query(Function<EntityManager, T> r);

}
