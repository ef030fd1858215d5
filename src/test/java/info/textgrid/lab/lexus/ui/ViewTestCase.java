package info.textgrid.lab.lexus.ui;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import nl.mpi.lexicon.service.client.utils.SearchSession;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;

import workbench.Start;

/**
 * Opens the view on a real Shell as the start does, and spins the event loop
 * while the view's jobs run.
 */
public abstract class ViewTestCase {

	protected Display display;
	protected LexusSearchView view;

	protected void open() throws Exception {
		display = Display.getDefault();
		Shell shell = new Shell(display);
		view = Start.open(shell);
		// no window manager runs under Xvfb to activate the window
		shell.forceActive();
	}

	@After
	public void close() {
		settle();
		display.dispose();
		System.clearProperty(SearchSession.DATA_PROPERTY);
	}

	/** Spins the event loop until no job is left and no event waits. */
	protected void settle() {
		long deadline = System.currentTimeMillis() + 30000;
		while (display.readAndDispatch() || !Job.getJobManager().isIdle()) {
			assertTrue("the view's jobs did not end",
					System.currentTimeMillis() < deadline);
		}
	}

	/** Types a term into the combo as a user would, key by key. */
	protected void type(Combo combo, String text) {
		combo.setText(text);
		Event keyUp = new Event();
		keyUp.character = text.charAt(text.length() - 1);
		combo.notifyListeners(SWT.KeyUp, keyUp);
	}

	@SuppressWarnings("unchecked")
	protected <T> T field(String name) throws Exception {
		Field field = LexusSearchView.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(view);
	}
}
