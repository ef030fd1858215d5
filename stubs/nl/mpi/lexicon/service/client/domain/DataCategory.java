/*
 * Stand-in for the LEXUS web service client library, which can't be had here.
 */
package nl.mpi.lexicon.service.client.domain;

public class DataCategory implements Comparable<DataCategory> {

	private final String id;
	private final String name;
	private final String description;

	public DataCategory(String id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int compareTo(DataCategory other) {
		return name.compareTo(other.name);
	}
}
