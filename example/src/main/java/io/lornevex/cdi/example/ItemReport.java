/*
 * Created when the container starts, because it is application-scoped and marked Startup. Every
 * ten seconds it counts stored items inside a TxRunner query and logs that with the open entity
 * manager count from the shared status.
 */
package io.lornevex.cdi.example;

import io.lornevex.cdi.entitymanager.api.PersistenceStatus;
import io.lornevex.cdi.entitymanager.api.tx.TxRunner;

import javax.annotation.PostConstruct;
import javax.ejb.Schedule;
import javax.ejb.Startup;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts with the container and logs every ten seconds how many items are stored.
 */
@ApplicationScoped
@Startup
public class ItemReport {

    private static final Logger logger = LoggerFactory.getLogger(ItemReport.class);

    @Inject
    TxRunner tx;

    @Inject
    PersistenceStatus status;

    @PostConstruct
    void init() {
        logger.info("Item report started");
    }

    @Schedule(second = "*/10", minute = "*", hour = "*")
    void report() {
        long items = tx.query(em -> em.createQuery("select count(i) from Item i", Long.class).getSingleResult());
        logger.info("Items stored: {}, entity managers open: {}", items, status.getOpenCount());
    }
}
