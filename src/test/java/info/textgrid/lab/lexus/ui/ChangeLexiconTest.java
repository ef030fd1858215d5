/*
 * Checks that choosing another lexicon reloads the data categories. While loading, the category
 * combo reads "Loading..." and the lexicon combo is disabled. Afterwards the Bairisch categories
 * appear sorted, with headmorph selected, and the view is ready again.
 */
package info.textgrid.lab.lexus.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;

public class ChangeLexiconTest extends ViewTestCase {

	@Test
	public void anotherLexiconReloadsTheDataCategories() throws Exception {
		open();
		settle();
		Combo lexCombo = field("lexCombo");
		Combo dcCombo = field("dcCombo");
		lexCombo.select(lexCombo.indexOf("Bairisch"));
		lexCombo.notifyListeners(SWT.Selection, new Event());
		boolean loadingShown = false;
		long deadline = System.currentTimeMillis() + 30000;
		// The loading state lasts only while the job runs, so the loop checks it after each
		// dispatched event instead of after settle, giving up after 30 seconds.
		while (!loadingShown && System.currentTimeMillis() < deadline) {
			display.readAndDispatch();
			loadingShown = dcCombo.getText().equals("Loading...")
					&& !lexCombo.isEnabled();
		}
		assertTrue(loadingShown);
		settle();
		assertArrayEquals(new String[] { "gloss", "headmorph", "lexeme" },
				dcCombo.getItems());
		assertEquals("headmorph", dcCombo.getText());
		assertTrue(lexCombo.isEnabled() && view.isReady());
	}
}
