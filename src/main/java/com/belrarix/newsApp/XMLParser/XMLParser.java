package com.belrarix.newsApp.XMLParser;

import android.content.Context;

import com.belrarix.newsApp.classes.Channel;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * Downloads a channel's feed and parses it with the handler that matches the channel's feed type.
 */
public class XMLParser
{
	private Channel mChannel;
	private Context mContext;
	private long mTimeThreshold;
	private HttpURLConnection mConnection;
	
	private int newElements = 0;
	private JSONObject mChannelJSONUpdate;
	
	public XMLParser(Channel channel, long timeThreshold, Context context)
	{
		mChannel = channel;
		mContext = context;
		mTimeThreshold = timeThreshold;
	}
	
	public int parse()
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Los handlers comparan el nombre local, que solo existe con espacios de nombres
		factory.setNamespaceAware(true);
		// Desactivamos las entidades externas si el parser lo permite
		try
		{
			// Turning off external entities keeps the parser from fetching resources referenced by
			// the document. Parsers without these features throw, and the defaults are kept.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			// El parser no admite estas opciones
		}
		try
		{
			SAXParser saxParser = factory.newSAXParser();
			switch (mChannel.getFeedType())
			{
				// Feed types 0 and 6 are news and 1 is media. Any other type parses nothing and
				// still returns the channel id.
				case Channel.CH_TYPE_NEWS:
				case Channel.CH_TYPE_MEDIA_LIST:
					XMLHandler_News newsXMLHandler = new XMLHandler_News(mContext, mTimeThreshold, mChannel);
					saxParser.parse(getInputStream(), newsXMLHandler);
					newElements = newsXMLHandler.getNewElements();
					mChannelJSONUpdate = newsXMLHandler.getChannelUpdateJSON();
					break;
				case Channel.CH_TYPE_MEDIA:
					XMLHandler_Media mediaXMLHandler = new XMLHandler_Media(mContext, mTimeThreshold, mChannel.getId());
					saxParser.parse(getInputStream(), mediaXMLHandler);
					break;
				default:
					break;
			}
		} 
		catch (Exception e)
		{
			// Any failure, including network errors, returns -1.
			e.printStackTrace();
			//-1 si se produce algún error
			return -1;
		}
		finally
		{
			// Cierra la descarga del feed, también cuando el parseo falla
			if (mConnection != null) mConnection.disconnect();
		}
		
		return mChannel.getId();
	}
	
	private InputSource getInputStream() throws IOException
	{
		URL url = new URL(mChannel.getUrl());
		HttpURLConnection httpURLConnection = mConnection = (HttpURLConnection) url.openConnection();
		httpURLConnection.setRequestMethod("GET");

		InputStream inputStream = httpURLConnection.getInputStream();
		InputSource isXML = new InputSource(inputStream);
		
		// Detectamos la codificación del stream basándonos en la cabecera httpURLconnection
		String cT = httpURLConnection.getContentType();
	    String charSet = getCharsetFromContentType(cT);
	    isXML.setEncoding(charSet);
	    
	    return isXML;
	}
	
	// Extrae el "charset" de la cabecera de la respuesta de tipo "contentType", es decir, el valor del tipo de codificación que se utiliza.
	// Si no encuentra nada devuelve UTF-8. Luego es importante detectar el tipo de codificación del XML, o asumir la más usual
	// que parece ser UTF-8. 
	private String getCharsetFromContentType(String contentType) {

	    String charset = "";

	    if (contentType != null) {
	        String[] values = contentType.split(";");

	        for (String value: values) {
	            value = value.trim();

	            // If several charset parameters appear, the last one wins.
	            if (value.toLowerCase().startsWith("charset=")) {
	                charset = value.substring("charset=".length()).replace("\"", "").toUpperCase();
	            }
	        }
	    }

	    if (charset.isEmpty() || charset.equals("")) {
	        charset = "UTF-8";
	    }

	    return charset;
	}
	


	public int getNewElements() 
	{
		return newElements;
	}
	
	public JSONObject getChannelUpdateJSON()
	{
		// Null unless a news feed (type 0 or 6) was parsed.
		return mChannelJSONUpdate;
	}
}
