/*
 * Checks the schedule extension on top of Quartz. A per-second schedule must call the method on
 * the managed bean instance, and closing the container must shut the default scheduler down.
 * Day-of-month and day-of-week values must show up in the next fire times. An invalid seconds
 * value must make container start fail.
 */
package io.lornevex.cdi.scheduler.extension;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import javax.ejb.Schedule;
import javax.enterprise.context.ApplicationScoped;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

public class ScheduleExtensionTest {

	@ApplicationScoped
	public static class Ticker {
		/**
		 * A latch of one, so the first tick is enough to release awaitTick.
		 */
		final CountDownLatch ticked = new CountDownLatch(1);

		@Schedule(second = "*", minute = "*", hour = "*")
		void tick() {
			ticked.countDown();
		}

		boolean awaitTick() throws InterruptedException {
			// Waits at most five seconds and returns false if no tick came, so the test fails
			// instead of hanging.
			return ticked.await(5, SECONDS);
		}
	}

	public static class Rejected {
		/**
		 * "never" is not a usable seconds value, so deployment must fail with a message that
		 * mentions observe.
		 */
		@Schedule(second = "never")
		void never() {
		}
	}

	public static class Dated {
		@Schedule(dayOfMonth = "15")
		void monthly() {
		}

		@Schedule(dayOfWeek = "1")
		void monday() {
		}
	}

	static int nextFire(Scheduler scheduler, String method, int field) throws Exception {
		Calendar calendar = Calendar.getInstance();
		// Triggers are looked up by the class name and method name joined with a dot, for example
		// Dated's name followed by ".monthly".
		calendar.setTime(scheduler.getTrigger(new TriggerKey(Dated.class.getName() + "." + method)).getNextFireTime());
		return calendar.get(field);
	}

	@Test
	public void dayFieldsFollowTheAnnotation() throws Exception {
		try (WeldContainer weld = new Weld().addBeanClass(Dated.class).initialize()) {
			Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
			assertEquals(15, nextFire(scheduler, "monthly", Calendar.DAY_OF_MONTH));
			// A dayOfWeek of "1" must give a Monday fire time.
			assertEquals(Calendar.MONDAY, nextFire(scheduler, "monday", Calendar.DAY_OF_WEEK));
		}
	}

	@Test
	public void scheduledMethodRunsOnTheBean() throws Exception {
		Scheduler scheduler;
		try (WeldContainer weld = new Weld().addBeanClass(Ticker.class).initialize()) {
			scheduler = StdSchedulerFactory.getDefaultScheduler();
			assertTrue(weld.select(Ticker.class).get().awaitTick());
		}
		// Closing the container must have shut the scheduler down as well.
		assertTrue(scheduler.isShutdown());
	}

	@Test
	public void rejectedScheduleStopsDeployment() {
		try (WeldContainer weld = new Weld().addBeanClass(Rejected.class).initialize()) {
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("observe"));
		}
	}
}
