/*
 * During bean discovery, records the qualifier set of every bean whose types include
 * PersistenceConfiguration, with Default, Any and Named removed. After discovery it registers one
 * shared status bean. Then, for each distinct qualifier set, it builds one
 * PersistenceContextConfiguration and registers a factory bean and an entity manager bean on it;
 * the manager bean also gets that factory bean and the shared status bean. Two configuration beans
 * left with equal sets yield only one pair.
 */
package io.lornevex.cdi.entitymanager;

import io.lornevex.cdi.entitymanager.api.PersistenceConfiguration;
import io.lornevex.cdi.entitymanager.bean.EntityManagerBean;
import io.lornevex.cdi.entitymanager.bean.EntityManagerFactoryBean;
import io.lornevex.cdi.entitymanager.bean.PersistenceStatusBean;
import io.lornevex.cdi.entitymanager.config.PersistenceContextConfiguration;

import java.lang.annotation.Annotation;
import java.util.HashSet;
import java.util.Set;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Default;
import javax.enterprise.inject.spi.AfterBeanDiscovery;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.ProcessBean;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds an EntityManagerFactory and an EntityManager bean for the qualifiers of each
 * PersistenceConfiguration bean, and one PersistenceStatus bean.
 */
public class EntityManagerExtension implements Extension
{
  private static final Logger logger = LoggerFactory.getLogger(EntityManagerExtension.class);

  /**
   * The distinct qualifier sets of the configuration beans, without Default, Any and Named.
   */
  Set<Set<Annotation>> qualifierSets = new HashSet<>();

  <T> void observe(@Observes ProcessBean<T> pb)
  {
    // Bean types include every supertype of the bean class, so a class extending or implementing
    // PersistenceConfiguration matches here.
    if (pb.getBean().getTypes().contains(PersistenceConfiguration.class))
    {
      Set<Annotation> qualifiers = new HashSet<>();
      for (Annotation qualifier : pb.getBean().getQualifiers())
      {
        Class<? extends Annotation> type = qualifier.annotationType();
        // An unqualified configuration carries only Default and Any, so removing them leaves an
        // empty set, which stands for unqualified; dropping Named keeps a bean name from creating
        // a separate set.
        if (type != Default.class && type != Any.class && type != Named.class)
        {
          qualifiers.add(qualifier);
        }
      }
      logger.debug("Found persistence configuration {} with qualifiers {}", pb.getBean().getBeanClass().getName(), qualifiers);
      // The outer HashSet compares sets by content, so configurations with equal remaining
      // qualifiers collapse into one entry.
      this.qualifierSets.add(qualifiers);
    }
  }

  void addBeans(@Observes AfterBeanDiscovery event, BeanManager bm)
  {
    // The status bean is added even when no configuration was found, so PersistenceStatus can
    // always be injected.
    PersistenceStatusBean statusBean = new PersistenceStatusBean();
    event.addBean(statusBean);
    for (Set<Annotation> qualifiers : this.qualifierSets)
    {
      PersistenceContextConfiguration config = new PersistenceContextConfiguration(qualifiers);
      // For example a configuration qualified @Second gives the set {Second}, and both beans built
      // from that config share it.
      EntityManagerFactoryBean factoryBean = new EntityManagerFactoryBean(bm, config);
      event.addBean(factoryBean);
      event.addBean(new EntityManagerBean(bm, config, factoryBean, statusBean));
    }
  }
}
