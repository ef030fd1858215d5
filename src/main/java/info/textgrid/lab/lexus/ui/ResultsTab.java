/*
 * Builds one tab in a CTabFolder that lists the entries of a search result, one line per entry.
 * Each line joins an entry's data-category values as "name: value" pairs in the map's iteration
 * order.
 */
package info.textgrid.lab.lexus.ui;

import info.textgrid.lab.lexus.ui.utils.LexusSearcher;

import java.util.Map;

import nl.mpi.lexicon.service.client.domain.DataCategory;
import nl.mpi.lexicon.service.client.domain.LexusSearchResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.List;

public class ResultsTab {

	private final CTabItem tab;

	public ResultsTab(CTabFolder a_folder, String a_title,
			LexusSearchResult a_searchResult, LexusSearcher a_lexusSearcher) {
		tab = new CTabItem(a_folder, SWT.NONE);
		tab.setText(a_title);
		// The list is created as a child of the folder because setControl accepts only a control
		// whose parent is that folder.
		List entryList = new List(a_folder, SWT.V_SCROLL | SWT.H_SCROLL);
		for (Map<DataCategory, String> entry : a_searchResult.getEntries()) {
			StringBuilder line = new StringBuilder();
			for (Map.Entry<DataCategory, String> value : entry.entrySet()) {
				// The separator goes only between pairs, so an entry with lzgA=Haus and
				// gloss=house gives "lzgA: Haus; gloss: house".
				if (line.length() > 0) {
					line.append("; ");
				}
				line.append(value.getKey().getName()).append(": ")
						.append(value.getValue());
			}
			entryList.add(line.toString());
		}
		tab.setControl(entryList);
	}

	public CTabItem getTab() {
		return tab;
	}
}
