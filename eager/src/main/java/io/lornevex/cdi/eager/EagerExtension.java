/*
 * Eagerly creates beans that carry both ApplicationScoped and Startup. During type discovery,
 * observe records each matching class in startupTypes; after deployment validation, start looks
 * each one up through CDI and calls a method on it so the container creates the instance at boot
 * rather than on first use.
 */
package io.lornevex.cdi.eager;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Startup;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.AfterDeploymentValidation;
import javax.enterprise.inject.spi.AnnotatedType;
import javax.enterprise.inject.spi.CDI;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.ProcessAnnotatedType;
import javax.enterprise.inject.spi.WithAnnotations;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EagerExtension implements Extension
{
  private static final Logger logger = LoggerFactory.getLogger(EagerExtension.class);

  <T> void observe(@Observes @WithAnnotations({ApplicationScoped.class, Startup.class}) ProcessAnnotatedType<T> pat)
  {
    AnnotatedType<T> type = pat.getAnnotatedType();

    // WithAnnotations passes types having any one of the listed annotations, so both are checked
    // here.
    if (type.isAnnotationPresent(ApplicationScoped.class) && type.isAnnotationPresent(Startup.class))
    {
      Class<T> javaClass = type.getJavaClass();
      logger.debug("Marking {} for eager startup", javaClass.getName());

      this.startupTypes.add(javaClass);
    }
  }

  /**
   * Filled during discovery, which the container finishes before firing AfterDeploymentValidation.
   */
  List<Class<?>> startupTypes = new ArrayList<>();

  void start(@Observes AfterDeploymentValidation event)
  {
    for (Class<?> type : this.startupTypes)
    {
      logger.debug("Starting bean: {}", type.getName());
      Object instance = CDI.current().select(type).get();
      // For an application-scoped bean, get returns a client proxy; only a method call makes the
      // container create the real instance.
      instance.toString(); // Force beans to load
    }
  }
}
