/*
 * Stand-in for the LEXUS web service client library, which can't be had here.
 */
package nl.mpi.lexicon.service.client.domain;

public class Resource implements Comparable<Resource> {

	private final String id;
	private final LexiconInformation lexiconInformation;

	public Resource(String id, LexiconInformation lexiconInformation) {
		this.id = id;
		this.lexiconInformation = lexiconInformation;
	}

	public String getId() {
		return id;
	}

	public LexiconInformation getLexiconInformation() {
		return lexiconInformation;
	}

	public int compareTo(Resource other) {
		return lexiconInformation.getName().compareTo(
				other.lexiconInformation.getName());
	}
}
