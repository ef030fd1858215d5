/*
 * Checks that expanding and then collapsing the view's advanced-options bar switches its tooltip
 * from show to hide and back. The events go straight to the bar's listeners, with the expand item
 * set on the event.
 */
package info.textgrid.lab.lexus.ui;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.junit.Test;

public class AdvancedOptionsTest extends ViewTestCase {

	@Test
	public void theBarShowsAndHidesTheOptions() throws Exception {
		open();
		settle();
		ExpandBar expandBar = field("expandBar");
		Event event = new Event();
		event.item = (ExpandItem) field("expandItem");
		expandBar.notifyListeners(SWT.Expand, event);
		assertEquals("Hide advanced search options", expandBar.getToolTipText());
		expandBar.notifyListeners(SWT.Collapse, event);
		assertEquals("Show advanced search options", expandBar.getToolTipText());
	}
}
