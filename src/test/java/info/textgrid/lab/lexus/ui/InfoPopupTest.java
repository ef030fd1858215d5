/*
 * Checks the info popups beside the lexicon and data-category choices. Hovering shows the
 * description as HTML and leaving hides it. A click or F2 moves focus into the popup so that it
 * outlives the mouse leaving, and focus elsewhere then closes it. A second test disposes the first
 * view's shell, opens a new view and checks that F2 still gives the new popup focus.
 */
package info.textgrid.lab.lexus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.internal.text.html.BrowserInformationControl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.junit.Test;

public class InfoPopupTest extends ViewTestCase {

	@Test
	public void infoIconsShowTheDescriptions() throws Exception {
		open();
		settle();
		ImageHyperlink lexiconInfo = field("lexiconInfo");
		lexiconInfo.notifyListeners(SWT.MouseEnter, new Event());
		BrowserInformationControl info = field("infoIControl");
		assertTrue(info.isVisible());
		String html = info.getInput().getHtml();
		assertTrue(html, html.endsWith(
				"Ein kleines deutsches Lexikon.<br>\n"
						+ "Stichwort &lt;Haus&gt; &amp; Hof.</BODY>"));
		lexiconInfo.notifyListeners(SWT.MouseExit, new Event());
		assertFalse(info.isVisible());

		Combo dcCombo = field("dcCombo");
		dcCombo.select(dcCombo.indexOf("gloss"));
		ImageHyperlink dcInfo = field("dcInfo");
		dcInfo.notifyListeners(SWT.MouseEnter, new Event());
		info = field("infoIControl");
		assertEquals("No description available!", info.getInput().getHtml());
		// A click on the icon moves focus into the popup, which is why it stays visible after the
		// mouse leaves.
		dcInfo.notifyListeners(SWT.MouseDown, new Event());
		assertTrue(focusIs(info, true));
		dcInfo.notifyListeners(SWT.MouseExit, new Event());
		assertTrue(info.isVisible());
		((Combo) field("termCombo")).forceFocus();
		assertTrue(focusIs(info, false));
		settle();
		assertFalse(info.isVisible());

		lexiconInfo.notifyListeners(SWT.MouseEnter, new Event());
		info = field("infoIControl");
		Event f2 = new Event();
		f2.keyCode = SWT.F2;
		// F2 released over the icon while the popup shows has the same effect as the click above.
		lexiconInfo.notifyListeners(SWT.KeyUp, f2);
		assertTrue(focusIs(info, true));
	}

	@Test
	public void aViewOpenedAgainTakesF2Alone() throws Exception {
		open();
		settle();
		((ImageHyperlink) field("lexiconInfo")).getShell().dispose();
		open();
		settle();
		ImageHyperlink lexiconInfo = field("lexiconInfo");
		lexiconInfo.notifyListeners(SWT.MouseEnter, new Event());
		Event f2 = new Event();
		f2.keyCode = SWT.F2;
		lexiconInfo.notifyListeners(SWT.KeyUp, f2);
		assertTrue(focusIs((BrowserInformationControl) field("infoIControl"), true));
	}

	/** Spins the event loop until the popup's focus, which the X server gives, is as expected. */
	private boolean focusIs(BrowserInformationControl info, boolean focused) {
		long deadline = System.currentTimeMillis() + 10000;
		// A timeout ends the loop without failing; the final comparison then returns false, and
		// the caller's assertion fails.
		while (info.isFocusControl() != focused
				&& System.currentTimeMillis() < deadline) {
			display.readAndDispatch();
		}
		return info.isFocusControl() == focused;
	}
}
