/*
 * Stand-in for the Eclipse workbench's start: it opens a window with the LEXUS
 * search view in it, as the workbench would, and runs the event loop until the
 * window is closed.
 */
package workbench;

import info.textgrid.lab.lexus.LexusPluginException;
import info.textgrid.lab.lexus.ui.LexusSearchView;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class Start {

	public static LexusSearchView open(Shell shell) throws LexusPluginException {
		LexusSearchView view = new LexusSearchView();
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.putView(LexusSearchView.ID_VIEW, view);
		shell.setText("LEXUS search");
		view.createPartControl(shell);
		shell.setSize(800, 500);
		shell.open();
		return view;
	}

	public static void main(String[] args) throws LexusPluginException {
		Display display = new Display();
		Shell shell = new Shell(display);
		open(shell);
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}
}
