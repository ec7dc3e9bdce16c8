/*
 * SAX handler that only records whether the parser reported an error or fatal error: valid starts
 * true and, once cleared, stays false. Content callbacks and warnings are ignored, so isValid is
 * meant to be read after parsing ends.
 */
package com.valrezo.tools;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlValidityHandler extends DefaultHandler
{

	private boolean valid;

	public XmlValidityHandler()
	{
		valid = true;
	}

	public boolean isValid()
	{
		return valid;
	}

	public void startDocument()
	{

	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
	{

	}

	public void characters(char[] buf, int offset, int len)
	{

	}


	public void endElement(String url, String localName, String qName)
	{

	}

	public void fatalError(SAXParseException exception)
	{
		valid = false;
	}

	public void error(SAXParseException exception)
	{
		valid = false;
	}
}
