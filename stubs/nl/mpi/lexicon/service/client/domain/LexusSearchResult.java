/*
 * Stand-in for the LEXUS web service client library, which can't be had here.
 */
package nl.mpi.lexicon.service.client.domain;

import java.util.List;
import java.util.Map;

public class LexusSearchResult {

	/** Each entry found: its value in each data category. */
	private final List<Map<DataCategory, String>> entries;

	public LexusSearchResult(List<Map<DataCategory, String>> entries) {
		this.entries = entries;
	}

	public List<Map<DataCategory, String>> getEntries() {
		return entries;
	}
}
