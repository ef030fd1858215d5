/*
 * Stand-in for the LEXUS web service client library, which can't be had here.
 */
package nl.mpi.lexicon.service.client.domain;

public class LexiconInformation {

	private final String name;
	private final String description;

	public LexiconInformation(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
