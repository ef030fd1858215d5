/*
 * Checks searching from the view. Enter in the term combo or the search button opens a new,
 * selected tab for each search, titled from condition, term, category and lexicon, and listing one
 * line per entry found. The term is remembered in the combo, and a blank term neither enables the
 * button nor opens a tab.
 */
package info.textgrid.lab.lexus.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.junit.Test;

public class SearchTest extends ViewTestCase {

	@Test
	public void eachSearchOpensATabOfTheEntriesFound() throws Exception {
		open();
		settle();
		Combo termCombo = field("termCombo");
		CTabFolder folder = field("folder");
		type(termCombo, "Haus");
		// DefaultSelection is the event a combo sends on Enter.
		termCombo.notifyListeners(SWT.DefaultSelection, new Event());
		settle();
		assertEquals("is 'Haus' in 'lzgA' of 'Deutsch'", folder.getSelection()
				.getText());
		assertArrayEquals(new String[] { "lzgA: Haus; gloss: Gebäude; gloss: house" },
				((List) folder.getSelection().getControl()).getItems());
		assertArrayEquals(new String[] { "Haus" }, termCombo.getItems());

		((Button) field("negationButton")).setSelection(true);
		((Button) field("searchButton")).notifyListeners(SWT.Selection,
				new Event());
		settle();
		assertEquals(2, folder.getItemCount());
		String title = folder.getSelection().getText();
		// Only the ends of the negated title are checked, leaving its wording between them open.
		assertTrue(title, title.startsWith("is not ")
				&& title.endsWith(" 'Haus' in 'lzgA' of 'Deutsch'"));
		String[] entries = ((List) folder.getSelection().getControl())
				.getItems();
		// Negated, the session returns every Deutsch entry whose lzgA value is not exactly Haus,
		// three in the default data, in file order.
		assertEquals(3, entries.length);
		assertTrue(entries[0].startsWith("lzgA: Hausboot;"));
	}

	@Test
	public void aBlankTermSearchesNothing() throws Exception {
		open();
		settle();
		Combo termCombo = field("termCombo");
		type(termCombo, "  ");
		assertFalse(((Button) field("searchButton")).isEnabled());
		termCombo.notifyListeners(SWT.DefaultSelection, new Event());
		settle();
		assertEquals(0, ((CTabFolder) field("folder")).getItemCount());
	}
}
