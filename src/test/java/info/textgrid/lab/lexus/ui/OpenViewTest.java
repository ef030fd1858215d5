/*
 * Checks the view's state right after opening, against the default data. Both lexica appear sorted
 * by name with Deutsch chosen, and that lexicon's data categories appear sorted with lzgA chosen.
 * The four search conditions appear in enum order, and the condition and negation defaults come
 * from SearchSession.
 */
package info.textgrid.lab.lexus.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import nl.mpi.lexicon.service.client.domain.DataCategory;
import nl.mpi.lexicon.service.client.utils.SearchSession;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.junit.Test;

public class OpenViewTest extends ViewTestCase {

	@Test
	public void openingFillsTheSearchOptionsFromTheService() throws Exception {
		open();
		settle();
		assertTrue(view.isReady());
		Combo lexCombo = field("lexCombo");
		assertArrayEquals(new String[] { "Bairisch", "Deutsch" },
				lexCombo.getItems());
		assertEquals("Deutsch", lexCombo.getText());
		Combo dcCombo = field("dcCombo");
		assertArrayEquals(new String[] { "gloss", "gloss 1", "lzgA" },
				dcCombo.getItems());
		assertEquals("lzgA", dcCombo.getText());
		// Each category combo item keeps its DataCategory as data under the item's text, so "gloss
		// 1" leads to the category described as English gloss.
		assertEquals("English gloss",
				((DataCategory) dcCombo.getData("gloss 1")).getDescription());
		Combo conditionCombo = field("conditionCombo");
		assertArrayEquals(new String[] { "is", "contains", "begins with",
				"ends with" }, conditionCombo.getItems());
		assertEquals(SearchSession.DEFAULT_CONDITION.getConditionString(),
				conditionCombo.getText());
		assertEquals(SearchSession.DEFAULT_NEGATION,
				((Button) field("negationButton")).getSelection());
		assertTrue(lexCombo.isEnabled() && conditionCombo.isEnabled());
	}
}
