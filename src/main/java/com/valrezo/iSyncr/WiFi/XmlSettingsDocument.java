/*
 * Keeps a settings XML file parsed as a DOM, with each setting stored as an element holding one
 * text value. getValue looks up a tag by name; setValue changes or adds that element and then
 * rewrites the whole file through save. save writes each element child of the root as a flat tag
 * under a fresh settings root. A tag that occurs more than once makes both reads and writes throw.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.Context;
import android.util.Xml;

import com.valrezo.iSyncr.ErrorLogger;
import com.valrezo.tools.FileOutput;
import com.valrezo.tools.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class XmlSettingsDocument
{
	File file;
	Document document;

	/**
	 * The file must exist and be well formed, otherwise the constructor throws and no instance is
	 * created.
	 */
	public XmlSettingsDocument(File file) throws IOException, ParserConfigurationException, SAXException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// keep external entities out of the settings file
		try
		{
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException ex)
		{
			// feature not supported by this parser
		}
		// getNodeText reads only direct text children, so text inside an unexpanded entity
		// reference is not returned.
		factory.setExpandEntityReferences(false);
		javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
		document = builder.parse(file);
		this.file = file;
	}

	public String getValue(String name, String defaultValue) throws Exception
	{
		// Searches the whole tree, not only the root's children; for example, with
		// <settings><ID>5</ID></settings>, the name "ID" gives "5".
		NodeList list = document.getElementsByTagName(name);
		if (list.getLength() > 1)
			throw new Exception("Bad xml format");

		// An empty element such as <ID/> has no text node, so the default is kept.
		if (list.getLength() != 0)
		{
			Node item = list.item(0);
			if (item != null)
			{
				String result = getNodeText(item);
				if (null != result)
				{
					defaultValue = result;
				}
			}
		}
		return defaultValue;
	}

	public void setValue(Context context, String name, String value) throws Exception
	{
		NodeList list = document.getElementsByTagName(name);
		if (list.getLength() > 1)
			throw new Exception("Bad xml format");

		// A new element is appended to the document's first child, which assumes that the root
		// element comes first; the file is then saved at once.
		if (list.getLength() == 0)
		{
			Element item = document.createElement(name);
			if (item != null)
			{
				setNodeText(item, value);
				Node root = document.getFirstChild();
				root.appendChild(item);
				save(context);
			}
		}
		else
		{
			Node item = list.item(0);
			if (item != null)
			{
				String result = getNodeText(item);
				// The file is written only when the text changes, so setting the same value twice
				// does not touch the file.
				if (result == null || !result.equals(value))
				{
					setNodeText(item, value);
					save(context);
				}
			}
		}
	}

	public void save(Context context) throws IOException
	{
		// Rebuilds the file from scratch: attributes, comments, nested elements and the original
		// root name are not carried over.
		XmlSerializer serializer = Xml.newSerializer();
		FileOutput fo = FileUtils.openOutput(context, file, 0, new ErrorLogger());
		OutputStreamWriter streamWriter = new OutputStreamWriter(fo.getStream());
		serializer.setOutput(streamWriter);
		try
		{
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "settings");

			Node root = document.getFirstChild();

			NodeList list = root.getChildNodes();
			for (int i = 0; i < list.getLength(); ++i)
			{
				Node n = list.item(i);
				writeNode(serializer, n);
			}

			serializer.endTag("", "settings");
			serializer.endDocument();
			streamWriter.close();
			// streamWriter must be closed before this call so that all buffered text reaches the
			// stream.
			fo.closeAndMoveFile();
		}
		finally
		{
			streamWriter.close();
		}
	}

	private void writeNode(XmlSerializer serializer, Node n) throws IOException
	{
		if (n.getNodeType() == Node.ELEMENT_NODE)
		{
			String name = null;
			serializer.startTag(name, n.getNodeName());
			// Only the element's direct text is written, so any child elements it holds are
			// dropped.
			String text = getNodeText(n);
			if (null != text)
			{
				serializer.text(text);
			}
			serializer.endTag(name, n.getNodeName());
		}
	}

	/**
	 * Replaces the value of the first direct text child, or appends a new text node if the node
	 * has none; any other text children keep their old values.
	 */
	private void setNodeText(Node node, String value)
	{
		if (node != null)
		{
			boolean found = false;
			NodeList list = node.getChildNodes();
			for (int i = 0; i < list.getLength(); ++i)
			{
				Node text = list.item(i);
				if (text.getNodeType() == Node.TEXT_NODE)
				{
					text.setNodeValue(value);
					found = true;
					break;
				}
			}

			if (!found)
			{
				Text text = document.createTextNode(value);
				if (text != null)
				{
					Node childNode = (Node) text;
					node.appendChild(childNode);
				}
			}
		}
	}

	/**
	 * Returns the value of the last direct text child, or null when there is none.
	 */
	private String getNodeText(Node node)
	{
		String result = null;
		if (node != null)
		{

			NodeList list = node.getChildNodes();
			for (int i = 0; i < list.getLength(); ++i)
			{
				Node text = list.item(i);
				if (text.getNodeType() == Node.TEXT_NODE)
				{
					result = text.getNodeValue();
				}
			}
		}
		return result;
	}
}
