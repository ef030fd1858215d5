/*
 * Checks that when the data file can't be read, both the view's loading job and a later search job
 * end with an ERROR status that carries a RemoteException. The error must be logged exactly once,
 * and the view stays not ready or opens no tab. A job listener queues each finished job's status,
 * and standard error is captured because the logger prints there.
 */
package info.textgrid.lab.lexus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import info.textgrid.lab.lexus.LexusPluginException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import nl.mpi.lexicon.service.client.utils.SearchSession;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.custom.CTabFolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServiceErrorTest extends ViewTestCase {

	private final BlockingQueue<IStatus> results = new LinkedBlockingQueue<IStatus>();
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private final PrintStream standardError = System.err;

	@Before
	public void watchJobsAndLog() {
		Job.getJobManager().addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				results.add(event.getResult());
			}
		});
		System.setErr(new PrintStream(log, true));
	}

	@After
	public void restoreLog() {
		System.setErr(standardError);
	}

	@Test
	public void unreadableDataEndsTheInitializationWithItsStatus()
			throws Exception {
		// Set before open, so the loading job's first read of the data already fails. A file that
		// can't be opened raises an IOException, which the session turns into a RemoteException.
		System.setProperty(SearchSession.DATA_PROPERTY, "missing.xml");
		open();
		settle();
		assertFailedOnce();
		assertFalse(view.isReady());
	}

	@Test
	public void unreadableDataEndsTheSearchWithItsStatus() throws Exception {
		open();
		settle();
		// The loading job must first end OK, so the failure found later is the search job's own.
		assertEquals(IStatus.OK, results.poll(10, TimeUnit.SECONDS)
				.getSeverity());
		System.setProperty(SearchSession.DATA_PROPERTY, "missing.xml");
		type(field("termCombo"), "Haus");
		view.doSearch();
		settle();
		assertFailedOnce();
		assertEquals(0, ((CTabFolder) field("folder")).getItemCount());
	}

	private void assertFailedOnce() throws InterruptedException {
		// a job's end reaches its listeners only after the job manager is idle
		IStatus result = results.poll(10, TimeUnit.SECONDS);
		assertEquals(IStatus.ERROR, result.getSeverity());
		assertEquals(RemoteException.class, result.getException().getClass());
		// An empty queue shows that no second job failed or ended after this one.
		assertTrue(results.isEmpty());
		// Splitting the captured log on the class name gives one more piece than there are
		// occurrences, so 1 means it was printed once.
		assertEquals(1, log.toString().split(
				LexusPluginException.class.getName()).length - 1);
	}
}
