/*
 * Stand-in for the LEXUS web service client library, which can't be had here.
 */
package nl.mpi.lexicon.service.client;

public class SecurityException extends Exception {

	private static final long serialVersionUID = 1L;
}
