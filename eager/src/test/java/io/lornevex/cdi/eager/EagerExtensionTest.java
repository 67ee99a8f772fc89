/*
 * Checks that starting a Weld SE container eagerly creates only the bean that is both
 * application-scoped and marked Startup. Each bean's PostConstruct records its class in a shared
 * static list, and the test reads that list right after initialize.
 */
package io.lornevex.cdi.eager;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.ejb.Startup;
import javax.enterprise.context.ApplicationScoped;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.Test;

public class EagerExtensionTest {

  static final List<Class<?>> started = new ArrayList<>();

  @ApplicationScoped
  @Startup
  public static class Eager {
    @PostConstruct
    void init() {
      started.add(Eager.class);
    }
  }

  @ApplicationScoped
  public static class ScopedOnly {
    @PostConstruct
    void init() {
      started.add(ScopedOnly.class);
    }
  }

  @Startup
  public static class StartupOnly {
    @PostConstruct
    void init() {
      started.add(StartupOnly.class);
    }
  }

  @Test
  public void startsOnlyApplicationScopedStartupBeans() {
    try (WeldContainer weld = new Weld().addBeanClasses(Eager.class, ScopedOnly.class, StartupOnly.class).initialize()) {
      // Nothing is selected from the container, so an entry can only come from eager creation
      // during initialize; ScopedOnly and StartupOnly each lack one of the two annotations and
      // must stay absent.
      assertEquals(Collections.singletonList(Eager.class), started);
    }
  }
}
