/*
 * Runs a scheduled bean method. It reads a class name and a method name from the job data,
 * resolves the CDI beans of that class, and reflectively invokes the no-argument method on each
 * one. Any failure is logged and rethrown as a JobExecutionException.
 */
package io.lornevex.cdi.scheduler.extension;

import java.lang.reflect.Method;

import javax.enterprise.inject.spi.CDI;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CDIJob implements Job {
	public final static String JOB_MAP_CLASS_NAME = "className";
	public final static String JOB_MAP_METHOD_NAME = "methodName";

	private static final Logger logger = LoggerFactory.getLogger(CDIJob.class);

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		String className = context.getJobDetail().getJobDataMap().getString(JOB_MAP_CLASS_NAME);
		String methodName = context.getJobDetail().getJobDataMap().getString(JOB_MAP_METHOD_NAME);

		try {
			Class<?> c = Class.forName(className);
			for (Object eb : CDI.current().select(c)) {
				// getDeclaredMethod finds only a parameterless method declared on that class
				// itself, not an inherited one.
				Method m = c.getDeclaredMethod(methodName);
				if (!m.isAccessible()) {
					m.setAccessible(true);
				}
				m.invoke(eb);
			}
		} catch (Exception e) {
			logger.error("execute", e);
			throw new JobExecutionException(e);
		}
	}

}
