/*
 * Stand-in for the LEXUS web service client library and its server, which
 * can't be had here. It keeps the service's URL but reaches no network: the
 * lexica come from an XML data file, stubs/lexica.xml or the file that the
 * system property "lexus.data" names, read at each call. Signing in is a plain
 * stand-in that accepts everyone.
 */
package nl.mpi.lexicon.service.client.utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.rpc.ServiceException;

import nl.mpi.lexicon.service.client.SecurityException;
import nl.mpi.lexicon.service.client.domain.DataCategoriesResult;
import nl.mpi.lexicon.service.client.domain.DataCategory;
import nl.mpi.lexicon.service.client.domain.LexiconInformation;
import nl.mpi.lexicon.service.client.domain.LexusSearchResult;
import nl.mpi.lexicon.service.client.domain.Resource;
import nl.mpi.lexicon.service.client.domain.ResourcesResult;
import nl.mpi.lexicon.service.client.domain.SearchCondition;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SearchSession {

	public static final String DATA_PROPERTY = "lexus.data";
	public static final SearchCondition DEFAULT_CONDITION = SearchCondition.IS;
	public static final boolean DEFAULT_NEGATION = false;

	private final URL serviceUrl;

	public SearchSession(String url) throws ServiceException,
			MalformedURLException {
		serviceUrl = new URL(url);
	}

	public void login(String user, String password) throws SecurityException,
			RemoteException {
	}

	public ResourcesResult getResourcesResult() throws JAXBException,
			SecurityException, RemoteException, UnsupportedEncodingException {
		List<Resource> resources = new ArrayList<Resource>();
		for (Element lexicon : elements(readData(), "lexicon")) {
			resources.add(new Resource(lexicon.getAttribute("id"),
					new LexiconInformation(lexicon.getAttribute("name"),
							lexicon.getAttribute("description"))));
		}
		return new ResourcesResult(resources);
	}

	public DataCategoriesResult getDataCategoriesResult(String lexiconId)
			throws JAXBException, SecurityException, RemoteException,
			UnsupportedEncodingException {
		return new DataCategoriesResult(dataCategories(findLexicon(lexiconId)));
	}

	/**
	 * Finds the entries of a lexicon whose value in the data category meets
	 * the condition, or fails it when negated.
	 */
	public LexusSearchResult search(String lexiconId, String dataCategoryId,
			String searchString, SearchCondition condition, boolean negation)
			throws JAXBException, SecurityException, RemoteException,
			UnsupportedEncodingException {
		Element lexicon = findLexicon(lexiconId);
		Map<String, DataCategory> dataCategoriesById = new HashMap<String, DataCategory>();
		for (DataCategory dataCategory : dataCategories(lexicon)) {
			dataCategoriesById.put(dataCategory.getId(), dataCategory);
		}
		List<Map<DataCategory, String>> entries = new ArrayList<Map<DataCategory, String>>();
		for (Element entry : elements(lexicon, "entry")) {
			Map<DataCategory, String> values = new LinkedHashMap<DataCategory, String>();
			boolean meets = false;
			for (Element value : elements(entry, "value")) {
				String text = value.getTextContent();
				values.put(dataCategoriesById.get(value.getAttribute("dc")), text);
				if (value.getAttribute("dc").equals(dataCategoryId)) {
					meets = meets(text, searchString, condition);
				}
			}
			if (meets != negation) {
				entries.add(values);
			}
		}
		return new LexusSearchResult(entries);
	}

	private static boolean meets(String value, String searchString,
			SearchCondition condition) {
		switch (condition) {
		case IS:
			return value.equals(searchString);
		case CONTAINS:
			return value.contains(searchString);
		case BEGINS_WITH:
			return value.startsWith(searchString);
		default:
			return value.endsWith(searchString);
		}
	}

	private List<DataCategory> dataCategories(Element lexicon) {
		List<DataCategory> dataCategories = new ArrayList<DataCategory>();
		for (Element dataCategory : elements(lexicon, "datacategory")) {
			dataCategories.add(new DataCategory(dataCategory.getAttribute("id"),
					dataCategory.getAttribute("name"),
					dataCategory.getAttribute("description")));
		}
		return dataCategories;
	}

	private Element findLexicon(String lexiconId) throws JAXBException,
			RemoteException {
		for (Element lexicon : elements(readData(), "lexicon")) {
			if (lexicon.getAttribute("id").equals(lexiconId)) {
				return lexicon;
			}
		}
		throw new RemoteException("No lexicon with id " + lexiconId + " at "
				+ serviceUrl);
	}

	private Element readData() throws JAXBException, RemoteException {
		File data = new File(System.getProperty(DATA_PROPERTY,
				"stubs/lexica.xml"));
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(data).getDocumentElement();
		} catch (IOException ioEx) {
			throw new RemoteException("LEXUS data can't be read: " + data, ioEx);
		} catch (SAXException | ParserConfigurationException ex) {
			throw new JAXBException("LEXUS data can't be parsed: " + data, ex);
		}
	}

	private static List<Element> elements(Element parent, String tagName) {
		NodeList nodes = parent.getElementsByTagName(tagName);
		List<Element> elements = new ArrayList<Element>();
		for (int i = 0; i < nodes.getLength(); i++) {
			elements.add((Element) nodes.item(i));
		}
		return elements;
	}
}
