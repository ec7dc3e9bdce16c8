/*
 * Writes an XML listing of files, one element per file with its path relative to a base directory,
 * its size in bytes and its last-modified time in seconds. The constructor opens the output
 * through FileUtils and writes the document header and the root start tag. The SAX callbacks other
 * than endDocument do nothing, so endDocument writes every file element, then closes the root,
 * flushes and hands the file to closeAndMoveFile. Any failure clears the flag that isSucceeded
 * reports.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.Context;
import android.util.Xml;

import com.valrezo.iSyncr.ErrorLogger;
import com.valrezo.tools.FileOutput;
import com.valrezo.tools.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class FileListXmlWriter extends XmlWriterBase
{
	/**
	 * Raw list whose elements are each cast to File in endDocument, so any other type ends the
	 * write with succeeded false.
	 */
	private ArrayList files = null;
	private boolean succeeded = true;
	private FileOutput writer = null;
	private OutputStream output = null;
	private File basePath;
    String rootTag;

	public FileListXmlWriter(Context c, String rootTag, File basePath, File outputFile, ArrayList files)
	{

        this.files = files;
		this.basePath = basePath;
        this.rootTag = rootTag;

        try
		{
			writer = FileUtils.openOutput(c, outputFile, 0, new ErrorLogger());
			output = writer.getStream();
		}
		catch (FileNotFoundException e)
		{
			return;
		}

		serializer = Xml.newSerializer();

		try
		{
			serializer.setOutput(output, "UTF-8");
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

			serializer.startTag(null, rootTag);

		}
		catch (Exception e)
		{
			succeeded = false;
		}
	}

	public boolean isSucceeded()
	{
		return succeeded;
	}

	public void startDocument()
	{
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
	{
	}

    private void writeFile(File f) throws IOException {
        serializer.startTag(null, "file");
        writeString("subPath", relativePath(f));
        writeLong("size", f.length());
        // Milliseconds are cut to whole seconds, e.g. 5999 becomes 5.
        writeLong("lm", f.lastModified()/1000);
        serializer.endTag(null, "file");
    }

    private String relativePath(File f) {
        String absPath = f.getAbsolutePath();
        // Every occurrence of the base path text is removed, e.g. base /sdcard/Music and file
        // /sdcard/Music/a/b.mp3 give /a/b.mp3, which keeps the leading separator.
        String relPath = absPath.replace(basePath.getAbsolutePath(), "");
        return relPath;
    }

	public void characters(char[] ch, int start, int length)
	{
	}

	public void endElement(String namespaceURI, String localName, String qName)
	{
	}

	public void endDocument()
	{
		try
		{
            for (Object file : files) {
                writeFile((File)file);
            }

			serializer.endTag(null, rootTag);
			serializer.endDocument();
			serializer.flush();

			// Reached only after the root is closed and the serializer flushed; on failure the
			// stream is only closed instead.
			writer.closeAndMoveFile();

		}
		catch (Exception e)
		{
			this.succeeded = false;
			if (output != null)
			{
				try
				{
					output.close();
				}
				catch (IOException ignored)
				{
				}
			}
		}
	}

	public void fatalError(SAXParseException e)
	{
		succeeded = false;
	}

	public void error(SAXParseException e)
	{
		succeeded = false;
	}

}
