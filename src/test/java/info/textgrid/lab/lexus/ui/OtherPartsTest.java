/*
 * Checks the calls that other parts use. setSearchTerm, called before the view is ready, still
 * fills the term. doSearch opens a tab titled from condition, term, category and lexicon.
 * addResult with false adds a second tab but keeps the first one selected.
 */
package info.textgrid.lab.lexus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import info.textgrid.lab.lexus.ui.utils.LexusSearcher;
import nl.mpi.lexicon.service.client.domain.SearchCondition;
import nl.mpi.lexicon.service.client.utils.SearchSession;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.junit.Test;

public class OtherPartsTest extends ViewTestCase {

	@Test
	public void anotherPartPutsATermInAndSearches() throws Exception {
		open();
		view.setSearchTerm("Maus");
		settle();
		assertTrue(view.isReady());
		assertEquals("Maus", view.getSearchTerm());
		view.doSearch();
		settle();
		CTabFolder folder = field("folder");
		CTabItem found = folder.getSelection();
		assertEquals("is 'Maus' in 'lzgA' of 'Deutsch'", found.getText());

		SearchSession session = field("searchSession");
		view.addResult(session.search("lex-de", "dc-lzga", "aus",
				SearchCondition.ENDS_WITH, false), new LexusSearcher(session,
				"lex-de", "Deutsch", "dc-lzga", "lzgA", "aus",
				SearchCondition.ENDS_WITH, false), false);
		// The extra result becomes a new, second tab rather than replacing the first.
		assertEquals(2, folder.getItemCount());
		assertNotSame(found, folder.getItem(1));
		assertEquals(found, folder.getSelection());
	}
}
