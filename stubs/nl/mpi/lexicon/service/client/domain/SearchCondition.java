/*
 * Stand-in for the LEXUS web service client library, which can't be had here.
 */
package nl.mpi.lexicon.service.client.domain;

public enum SearchCondition {

	IS("is"), CONTAINS("contains"), BEGINS_WITH("begins with"), ENDS_WITH(
			"ends with");

	private final String conditionString;

	private SearchCondition(String conditionString) {
		this.conditionString = conditionString;
	}

	public String getConditionString() {
		return conditionString;
	}
}
