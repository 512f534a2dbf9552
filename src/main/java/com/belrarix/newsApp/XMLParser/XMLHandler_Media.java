/*
 * SAX handler that syncs one media channel's feed into the media-item table through the content
 * provider. startDocument loads the ids already stored for the channel. startElement, characters
 * and endElement then build a MediaItem per item element and queue an update, insert or delete by
 * checking its derived id against those ids and its date against the time threshold. endDocument
 * first pushes the channel's stored rows to the lowest priority, then applies the queued batch, so
 * rows missing from this feed keep that priority. The batch, buffer and id list are created in
 * startDocument, so the callbacks rely on it running first.
 */
package com.belrarix.newsApp.XMLParser;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.belrarix.newsApp.ConfigManager;
import com.belrarix.newsApp.classes.MediaItem;
import com.belrarix.newsApp.provider.newsAppDBClasses;
import com.belrarix.newsApp.provider.newsAppProvider;
import com.belrarix.newsApp.utils.StringUtils;
import com.belrarix.newsApp.utils.URLUtils;
import com.belrarix.newsApp.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler_Media extends DefaultHandler
{
	private static final String LOG_TAG = "newsApp_XMLParser";
	
	/**
	 * Item being built; it stays set after its item element ends, so it is null only before the
	 * first item.
	 */
	private MediaItem mCurrent;

	private Context mContext;

	/**
	 * Ids of the rows this channel had before parsing; an item whose id is here becomes an update
	 * or delete, otherwise an insert.
	 */
	private ArrayList<Integer> mCurrentIds;
	private ArrayList<ContentProviderOperation> mBatch;
	
	/**
	 * Text collected by characters; cleared at each item start and after every element end once an
	 * item exists, so it holds only the current element's text.
	 */
	private StringBuilder mBuilder;
	
	/**
	 * Built in startDocument from the "Date Input Format" option with English locale, so month and
	 * day names in pubDate are read as English.
	 */
	private SimpleDateFormat _dateFormatter;

	/**
	 * True between an item's start and end tags; image elements are read only while it is set.
	 */
	private boolean inItem = false;

	private int mChannel;
	/**
	 * Items dated before this value are not stored, and are deleted if already present.
	 */
	private long mTimeThreshold;
	
	public XMLHandler_Media(Context context, long timeThreshold, int channelID)
	{
		super();
		mContext = context;
		mChannel = channelID;
		mTimeThreshold = timeThreshold;
	}
	
	public void startDocument () throws SAXException {
		super.startDocument();
		_dateFormatter = new SimpleDateFormat( ConfigManager.getString(ConfigManager.CONFIG_TYPE.OPTION, "Date Input Format"), Locale.ENGLISH);
	
		mBatch = new ArrayList<ContentProviderOperation>();
		mBuilder = new StringBuilder();
		
		//Obtenemos ids de los elementos actuales
		Cursor c = mContext.getContentResolver().query(newsAppDBClasses.MediaItemDB.CONTENT_URI, new String[] { "_id" }, "channel=?", new String[] {String.valueOf(mChannel)}, null);
        // An empty result gives an empty list rather than null, so the contains checks in
        // endElement also work for a new channel.
        if (c.moveToFirst())
		{
            mCurrentIds = new ArrayList<Integer>(c.getCount());
            do
            {
                mCurrentIds.add(c.getInt(0));
            }while(c.moveToNext());
        }
        else
        {
            mCurrentIds = new ArrayList<Integer>(0);
        }
        c.close();
	}
	
	public void endDocument () throws SAXException {
		super.endDocument();
		try
		{
			//Ponemos la prioridad minima a todos
			ContentValues cv = new ContentValues();
			// The where clause skips rows already at Integer.MAX_VALUE, so only rows with a real
			// order are rewritten.
			cv.put("orderNum", Integer.MAX_VALUE);
			mContext.getContentResolver().update(newsAppDBClasses.MediaItemDB.CONTENT_URI, cv, "channel=? AND orderNum<" + Integer.MAX_VALUE, new String[] {String.valueOf(mChannel)});
			
			// If the batch fails, the priority reset above stays applied and the channel counts as
			// failed.
			mContext.getContentResolver().applyBatch(newsAppProvider.CONTENT_AUTHORITY, mBatch);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			Log.e(LOG_TAG, "Error en el XML: " + e.getMessage());
			// Wrapped in SAXException so the failure leaves the parse through the handler's
			// callback signature.
			throw new SAXException(e);
		}
		catch (OperationApplicationException e)
		{
			e.printStackTrace();
			Log.e(LOG_TAG, "Error en el XML: " + e.getMessage());
			throw new SAXException(e);
		}
	}
	
	public void characters (char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		// SAX may split one text node over several calls, so the pieces are appended rather than
		// replacing the buffer.
		mBuilder.append(ch, start, length);
	}
	
	public void startElement(String uri, String localName, String name, Attributes att) throws SAXException 
	{
		super.startElement(uri, localName, name, att);

		if(localName.equalsIgnoreCase(XMLTags.MediaItemTags.ITEM))
		{
			inItem = true;
			mCurrent = new MediaItem();
			mBuilder.setLength(0);
		}
		else if(inItem && localName.equalsIgnoreCase(XMLTags.MediaItemTags.IMAGE))
		{
			mCurrent._image = att.getValue("href");
		} 
		else if (localName.equalsIgnoreCase(XMLTags.MediaItemTags.LINK) && mCurrent != null)
		{
			// The enclosure url becomes the item's link; the type attribute then decides _type and
			// _format.
			mCurrent._link = att.getValue("url");
			
			String tipo = att.getValue("type");
			if(tipo == null)
			{
				// Without a type attribute only the link is kept, leaving type and format as they
				// were.
				return;
			}
			if(tipo.startsWith("video"))
			{
				mCurrent._type = MediaItem.VIDEO;
				// For a type such as video/x-m4v, substring(6) skips the six characters of
				// "video/" and compares "x-m4v"; other video subtypes get the type but no format.
				if(tipo.substring(6).equalsIgnoreCase("x-m4v"))
					mCurrent._format = MediaItem.VIDEO_M4V;
			}
			else if(tipo.startsWith("image"))
			{
				mCurrent._type = MediaItem.IMAGE;
				// Same as the video case: image/jpeg compares "jpeg" after the six-character
				// "image/" prefix.
				if(tipo.substring(6).equalsIgnoreCase("jpeg"))
					mCurrent._format = MediaItem.IMAGE_JPEG;
			}
		}
	}
	
	public void endElement(String uri, String localName, String name) throws SAXException
	{
		super.endElement(uri, localName, name);
		if(mCurrent != null)
		{
			if (localName.equalsIgnoreCase(XMLTags.MediaItemTags.PUB_DATE))
			{
				String date = StringUtils.removeInitialSpaces(mBuilder.toString());
				// An unreadable date becomes 0, which falls below any positive threshold.
				mCurrent._pubdate = Utils.parseDateWithDefaultValue(date, 0L, _dateFormatter);
			}
			else if(localName.equalsIgnoreCase(XMLTags.MediaItemTags.ORDER))
			{
				// A missing or non-numeric order becomes Integer.MAX_VALUE, the same lowest
				// priority endDocument gives to stale rows.
				mCurrent._order = Utils.parseIntWithDefaultValue(StringUtils.removeInitialSpaces(mBuilder.toString()), Integer.MAX_VALUE);
			}
			else if(localName.equalsIgnoreCase(XMLTags.MediaItemTags.ITEM))
			{
				//Si no tiene link no lo puedo guardar
				if(mCurrent._link == null || mCurrent._link.length() == 0 || !(mCurrent._link.startsWith("http://") || mCurrent._link.startsWith("https://")))
				{
					Log.e(LOG_TAG, "Noticia sin link");
				}
				else
				{
					//La guid va a ser el nombre del archivo.
					mCurrent._guid = URLUtils.getFileFromURL(mCurrent._link);
					// A null guid from getFileFromURL drops the item as well.
					if(mCurrent._guid != null)
					{
						//Genero el ID (FK y ID del guid concatenados).
						mCurrent._channel = mChannel;
						// The id hashes the channel number followed by the guid, so channel 5 with
						// guid clip.mp4 hashes "5clip.mp4"; the same guid in another channel gives
						// a different id.
						mCurrent._id = (mCurrent._channel + mCurrent._guid).hashCode();
						
						//Filtro por el tiempo
						if(mCurrent._pubdate >= mTimeThreshold)
						{
							//Agrego el objeto a la base de datos
							if(mCurrentIds.contains(mCurrent._id))
							{
								Uri itemUri = newsAppDBClasses.MediaItemDB.buildItemUri(String.valueOf(mCurrent._id));
								ContentProviderOperation.Builder op = ContentProviderOperation.newUpdate(itemUri);
								fillOperationWithMediaItem(op, mCurrent);
								// The update rewrites every column, including _id, from the
								// freshly parsed item.
								mBatch.add(op.build());
							}
							else
							{
								ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(newsAppDBClasses.MediaItemDB.CONTENT_URI);
								fillOperationWithMediaItem(op, mCurrent);
								mBatch.add(op.build());
							}
						}
						else
						{
							//Lo borro si existe...
							if(mCurrentIds.contains(mCurrent._id))
							{
								Uri itemUri = newsAppDBClasses.MediaItemDB.buildItemUri(String.valueOf(mCurrent._id));
								ContentProviderOperation.Builder op = ContentProviderOperation.newDelete(itemUri);
								// An old item that is not stored yet produces no operation.
								mBatch.add(op.build());
							}
						}
					}
				}
				
				// Reset so image elements between items are ignored.
				inItem = false;
			}
			
			// Runs only once an item exists; before the first item, text builds up until the item
			// start clears it.
			mBuilder.setLength(0);
		}
	}
	
	/**
	 * Rellena la operacion con los datos del elemento multimedia
	 * @param op: La operacion a rellenar
	 * @param mediaItem: El item con el que rellenar
	 */
	private void fillOperationWithMediaItem(ContentProviderOperation.Builder op, MediaItem mediaItem)
	{
		
		op.withValue("_id", mediaItem._id);
		op.withValue("guid", mediaItem._guid);
		op.withValue("channel", mediaItem._channel);
		op.withValue("orderNum", mediaItem._order);
		op.withValue("pubdate", mediaItem._pubdate);
		op.withValue("image", mediaItem._image);
		op.withValue("link", mediaItem._link);
		op.withValue("format", mediaItem._format);
		op.withValue("type", mediaItem._type);
	}
}
