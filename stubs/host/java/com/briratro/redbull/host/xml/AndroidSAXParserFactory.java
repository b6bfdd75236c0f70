/*
 * Host-side stand-in (tests and the local start, not part of the app): the SAX parser factory the
 * app gets on the host, chosen by the system property
 * javax.xml.parsers.SAXParserFactory=com.briratro.redbull.host.xml.AndroidSAXParserFactory
 * (pom.xml, surefire argLine). Android's own parser (Expat) reports element and attribute local
 * names, which every handler of the app matches on; the JDK's parser does so only when it is
 * namespace-aware. This factory hands out the JDK's parser with namespaces processed, as Android's.
 */
package com.briratro.redbull.host.xml;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class AndroidSAXParserFactory extends SAXParserFactory {

	private final SAXParserFactory delegate = SAXParserFactory.newDefaultInstance();

	public AndroidSAXParserFactory() {
		setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, org.xml.sax.SAXException {
		delegate.setValidating(isValidating());
		return delegate.newSAXParser();
	}

	@Override
	public void setNamespaceAware(boolean awareness) {
		super.setNamespaceAware(awareness);
		delegate.setNamespaceAware(awareness);
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		delegate.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return delegate.getFeature(name);
	}
}
