/*
 * Stand-in for the LEXUS web service client library, which can't be had here.
 */
package nl.mpi.lexicon.service.client.domain;

import java.util.List;

public class DataCategoriesResult {

	private final List<DataCategory> dataCategories;

	public DataCategoriesResult(List<DataCategory> dataCategories) {
		this.dataCategories = dataCategories;
	}

	public List<DataCategory> getDataCategories() {
		return dataCategories;
	}
}
