/*
 * Turns bean methods annotated with @Schedule into Quartz cron jobs. The default scheduler is
 * obtained before bean discovery, and each annotated method of a processed type is registered as a
 * CDIJob keyed by class and method name. The scheduler starts after deployment validation and is
 * shut down when the container shuts down. The observers share the scheduler field, so init must
 * run before observe, start or stop use it.
 */
package io.lornevex.cdi.scheduler.extension;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

import javax.ejb.Schedule;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.AfterDeploymentValidation;
import javax.enterprise.inject.spi.AnnotatedMethod;
import javax.enterprise.inject.spi.AnnotatedType;
import javax.enterprise.inject.spi.BeforeBeanDiscovery;
import javax.enterprise.inject.spi.BeforeShutdown;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.ProcessAnnotatedType;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleExtension implements Extension {
	private Scheduler scheduler;

	private static final Logger logger = LoggerFactory.getLogger(ScheduleExtension.class);

	public ScheduleExtension() {
	}

	public void init(@Observes BeforeBeanDiscovery event) {
		try {
			scheduler = StdSchedulerFactory.getDefaultScheduler();
		} catch (SchedulerException e) {
			// Wrapped as unchecked because init declares no checked exceptions.
			throw new IllegalArgumentException(e);
		}
	}

	private void scheduleCronJob(Schedule cron, Class<?> beanClass, Method m) throws SchedulerException {
		// The annotation counts Sunday as 0 or 7, Quartz as 1, so each day number moves up by one.
		String dayOfWeek = Pattern.compile("\\d").matcher(cron.dayOfWeek())
				.replaceAll(day -> String.valueOf(Integer.parseInt(day.group()) % 7 + 1));
		// Quartz cron needs "?" in one of the two day fields: a wildcard day-of-month becomes "?",
		// else a wildcard day-of-week does. For example, second 0, minute 30, hour 2 with
		// day-of-month "*" gives "0 30 2 ? ..." followed by month, day-of-week and year.
		String cronString = cron.second() + " " + cron.minute() + " " + cron.hour() + " "
				+ (cron.dayOfMonth().equals("*") ? "?" : cron.dayOfMonth()) + " " + cron.month() + " "
				+ (cron.dayOfMonth().equals("*") || !dayOfWeek.equals("*") ? dayOfWeek : "?") + " " + cron.year();

		logger.info("Scheduling {}.{} @ {}", beanClass.getName(), m.getName(), cronString);
		JobDetail jd = JobBuilder.newJob(CDIJob.class)
				 .usingJobData(CDIJob.JOB_MAP_CLASS_NAME, beanClass.getName())
				 .usingJobData(CDIJob.JOB_MAP_METHOD_NAME, m.getName())
				 .build();
		// The trigger key is the fully qualified class name, a dot and the method name, for
		// example "com.example.Reports.nightly".
		CronTrigger trigger = TriggerBuilder.newTrigger().withIdentity(beanClass.getName() + "." + m.getName())
				.withSchedule(CronScheduleBuilder.cronSchedule(cronString)).forJob(jd).build();
		scheduler.scheduleJob(jd, trigger);
	}

	public <T> void observe(@Observes ProcessAnnotatedType<T> pat) {
		AnnotatedType<T> type = pat.getAnnotatedType();

		// Methods without @Schedule are skipped, and each annotated method gets its own job and
		// trigger.
		for (AnnotatedMethod<? super T> m : type.getMethods()) {
			Schedule cron = m.getAnnotation(Schedule.class);
			if (cron == null)
				continue;
			try {
				scheduleCronJob(cron, type.getJavaClass(), m.getJavaMember());
			} catch (Exception e) {
				logger.error("observe", e);
				// Rethrown unchecked so that a bad schedule propagates out of the observer instead
				// of being silently dropped.
				throw new IllegalArgumentException("observe", e);
			}
		}
	}

	public void start(@Observes AfterDeploymentValidation event) {
		try {
			scheduler.start();
		} catch (SchedulerException e) {
			// A start failure is reported to the container as a deployment problem rather than
			// thrown.
			event.addDeploymentProblem(e);
		}
	}

	public void stop(@Observes BeforeShutdown event) {
		try {
			// Wait until jobs are done
			scheduler.shutdown(true);
		} catch (Exception e) {
			// Shutdown errors are only logged, so container shutdown carries on.
			logger.error("stop", e);
		}
	}
}
