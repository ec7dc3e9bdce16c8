/*
 * Base SAX handler shared by the XML writers. It holds the XmlPull serializer that subclasses
 * create, plus helpers that escape values on write and unescape them on read.
 */
package com.valrezo.iSyncr.WiFi;

import com.valrezo.tools.FileNames;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class XmlWriterBase extends DefaultHandler
{
	protected XmlSerializer serializer = null;

	protected String readAttribute(Attributes attributes, String qName)
	{
		String attrVal = attributes.getValue(qName);

		if (attrVal != null)
		{
			attrVal = FileNames.unescapeFileName(attrVal);
		}
		else
		{
			attrVal = "";
		}

		return attrVal;
	}
	/**
	 * Copies the value as found, with no unescape or escape, so escaped text passes through
	 * unchanged; a missing attribute is left out.
	 */
	protected void copyAttribute(Attributes attributes, String qName) throws IOException
	{
		String attrVal = attributes.getValue(qName);

		if (attrVal != null)
		{
			serializer.attribute(null, qName, attrVal);
		}
	}
	protected void writeBoolean(String qName, Boolean value) throws IOException
	{
		this.writeString(qName, value ? "1" : "0");
	}
	protected void writeLong(String qName, Long value) throws IOException
	{
		// A null value is written as the text null.
		this.writeString(qName, String.valueOf(value));
	}
	protected void writeString(String qName, String value) throws IOException
	{
		serializer.attribute(null, qName, FileNames.escapeFileName(value));
	}
}
