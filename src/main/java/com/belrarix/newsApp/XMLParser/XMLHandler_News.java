/*
 * Turns one channel's RSS feed, read through SAX events, into a single batch of content-provider
 * operations that insert, update or delete its news items. startDocument must run first: it reads
 * the channel's plist properties for the list-subtitle setup, loads the channel's stored items
 * into a map keyed by id, and creates the builders and the batch that every other callback uses.
 * characters collects element text into a shared buffer. startElement opens items and gathers
 * media attributes, and endElement turns the buffered text into item fields and, at each item's
 * end tag, queues the operations for that item. endDocument applies the whole batch in one call
 * and records how many items were new.
 */
package com.belrarix.newsApp.XMLParser;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.belrarix.newsApp.ConfigManager;
import com.belrarix.newsApp.classes.Category;
import com.belrarix.newsApp.classes.Channel;
import com.belrarix.newsApp.classes.Multimedia;
import com.belrarix.newsApp.classes.NewsItem;
import com.belrarix.newsApp.classes.dao.NewsItemDao;
import com.belrarix.newsApp.provider.newsAppDBClasses.CategoryDB;
import com.belrarix.newsApp.provider.newsAppDBClasses.CategoryItemsDB;
import com.belrarix.newsApp.provider.newsAppDBClasses.MultimediaDB;
import com.belrarix.newsApp.provider.newsAppDBClasses.NewsItemDB;
import com.belrarix.newsApp.provider.newsAppProvider;
import com.belrarix.newsApp.utils.HtmlUtils;
import com.belrarix.newsApp.utils.StringUtils;
import com.belrarix.newsApp.utils.URLUtils;
import com.belrarix.newsApp.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The per-document state is created again in startDocument, but counter, newElements, inItem and
 * mCurrent are not reset there, so they carry over if one instance parses twice.
 */
public class XMLHandler_News extends DefaultHandler{

	private static final String LOG_TAG = "newsApp_XMLParser";
	// Glide empieza la descarga desde el hilo principal: si este no corre, la imagen se da por perdida
	private static final int PRECACHE_TIMEOUT = 30; //seconds
	/**
	 * True between an item's start and end tags. It is how a channel-level link is told apart from
	 * an item link.
	 */
	private boolean inItem = false;
	/**
	 * Set while the item end tag is handled, once an update has been queued for the current item,
	 * so that the insert branch is skipped.
	 */
	private boolean mIsOnEffect;
	private Context mContext;
	/**
	 * The item being filled. It stays null until the first item tag, which is what the early
	 * return in endElement relies on, and it keeps pointing at the last item after that item's end
	 * tag.
	 */
	private NewsItem mCurrent;
	/**
	 * Holds every operation for the document, in queue order, until endDocument applies them
	 * together.
	 */
	private ArrayList<ContentProviderOperation> mItemBatch;
	/**
	 * Media objects of the current item. It is null until the first enclosure or media:content
	 * tag, and each item start sets it back to null.
	 */
	private ArrayList<Multimedia> mMultimediaArray;
	/**
	 * Text of the element being read. endElement clears it after every end tag.
	 */
	private StringBuilder mBuilder;
	/**
	 * Raw HTML of description and content:encoded for the current item, with img tags removed. It
	 * is stored as the item's xml column and cleared at the item end.
	 */
	private StringBuilder mXMLBuilder;
	private String channelLink;
	private Channel mChannel;
	/**
	 * Stored rows of this channel, keyed by _id. endElement uses it to choose between update,
	 * insert and delete.
	 */
	private HashMap<Integer, NewsItem> mCurrentItems;

	private int newElements=0;
	/**
	 * Goes up by one at each item start and becomes orderNum, so the first item in the feed gets
	 * 1.
	 */
	private int counter=0; //Para llevar la cuenta de los nuevos elementos añadidos y que se puedan visualizar en orden
	private ArrayList<Category> mCategoryArray;
	/**
	 * The last media object created. media:player and media:title change this same object.
	 */
	private Multimedia currentMultimedia;
	/**
	 * URLs gathered for the current item. With videosArrayList, their sizes decide the item's
	 * multimedia content type. Both lists are cleared at the item end.
	 */
	private ArrayList<String> imagesArrayList;
	private ArrayList<String> videosArrayList;
	/**
	 * Parses pubDate text with the "Date Input Format" option. The English locale lets English day
	 * and month names parse on any device.
	 */
	private SimpleDateFormat _dateFormatter;
	/**
	 * Items published before this time are never inserted, and their stored copies are deleted
	 * unless marked favorite.
	 */
	private long mTimeThreshold;

	/**
	 * Created only when the subtitle tag is pubDate. It formats the parsed date with the device
	 * locale.
	 */
	private SimpleDateFormat _subtitleDateFormatter;
	/**
	 * An empty value means no subtitle tag is configured, and the description then serves as the
	 * list subtitle.
	 */
	private String listSubtitleTag = "";

	/**
	 * After a successful endDocument, maps the channel name to its count of inserted items.
	 */
	JSONObject mChannelJSONUpdate = new JSONObject();
	

	/**
	 * Only stores its arguments. All other setup happens in startDocument.
	 */
	public XMLHandler_News(Context ctx, long timeThreshold, Channel channel) {
		this.mContext = ctx;
		this.mChannel = channel;
		this.mTimeThreshold = timeThreshold;
		
	}
	
	@Override
	public void startDocument () throws SAXException{
		super.startDocument(); 

		// Built before the try block, so pubDate parsing still has a formatter if reading the
		// plist fails.
		_dateFormatter = new SimpleDateFormat(ConfigManager.getString(ConfigManager.CONFIG_TYPE.OPTION,"Date Input Format"), Locale.ENGLISH);	
        try {
        	InputStream is = new ByteArrayInputStream(mChannel.getChannelProperties().getBytes());

			// Any exception in this block, such as a missing list_subtitle dictionary, is caught
			// below. The tag then stays "" and the subtitle formatter stays null.
			NSDictionary dictionaryChannelProps = (NSDictionary) PropertyListParser.parse(is);
			// The tag names the element whose text becomes list_subtitle. endElement compares it
			// with localName.
			listSubtitleTag =  ((NSDictionary)dictionaryChannelProps.get("list_subtitle")).get("tag").toString();

			if ("pubDate".equals(listSubtitleTag)) {
				NSObject listDateFormat = ((NSDictionary)dictionaryChannelProps.get("list_subtitle")).get("list_date_format");


				// A missing or empty list_date_format falls back to the one in the options.
				if (listDateFormat != null && listDateFormat.toString().length() > 0) {
					_subtitleDateFormatter = new SimpleDateFormat(listDateFormat.toString(), Locale.getDefault());
				} else {
					_subtitleDateFormatter = new SimpleDateFormat(ConfigManager.getString(ConfigManager.CONFIG_TYPE.OPTION,"list_date_format"), Locale.getDefault());

				}
			}
				
		}
        catch (Exception ex) {
           ex.printStackTrace();
        }

		mItemBatch = new ArrayList<>();
		mBuilder = new StringBuilder();
		mXMLBuilder = new StringBuilder();
				
		NewsItemDao newsItemDao = new NewsItemDao();
		// Stored items are loaded before parsing starts, so that each item end tag can look up its
		// id.
		NewsItem[] currentItemsArray = newsItemDao.findByChannelId(mContext.getContentResolver(), mChannel.getId());
		
		mCurrentItems = new HashMap<>();

		imagesArrayList = new ArrayList<>();
		videosArrayList = new ArrayList<>();

		// If two stored items share an id, the later one replaces the earlier in the map.
		for(int i=0;i<currentItemsArray.length;i++)
			mCurrentItems.put(currentItemsArray[i]._id,currentItemsArray[i]);


	}

	public void endDocument () throws SAXException{
		super.endDocument(); 

		ContentValues cv;

		try{
			//Set "orderNum" to "Integer.MAX_VALUE" so we can use it in the query sorted by "orderNum"
			cv = new ContentValues();
			cv.put("orderNum", Integer.MAX_VALUE);
	    	// Every stored row of the channel below MAX_VALUE is raised to it first. Items present
	    	// in the feed then get their feed position back from the batch, and rows missing from
	    	// the feed sort last. This update is a separate call that runs before applyBatch.
	    	mContext.getContentResolver().update(NewsItemDB.CONTENT_URI, cv, "channel=? AND orderNum<2147483647", new String[]{String.valueOf(mChannel.getId())});

			// Operations run in list order, so each item's insert comes before the inserts of its
			// multimedia and category rows.
			mContext.getContentResolver().applyBatch(newsAppProvider.CONTENT_AUTHORITY, mItemBatch);
			try {

				mChannelJSONUpdate.put(mChannel.getName(), newElements);

			} catch (JSONException e) { e.printStackTrace(); }

		} catch (RemoteException e) {
			e.printStackTrace(); Log.e(LOG_TAG, "Error en el XML: " + e.getMessage());
			// Wrapped so that the parser's caller sees the failure. In that case the channel JSON
			// gets no entry.
			throw new SAXException(e);
		} catch (OperationApplicationException e) {
			e.printStackTrace(); Log.e(LOG_TAG, "Error en el XML: " + e.getMessage());
			throw new SAXException(e);
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		super.characters(ch, start, length);
		// SAX can deliver one element's text in several calls, so the text is appended, not
		// assigned.
		mBuilder.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes att) throws SAXException {

		super.startElement(uri, localName, name, att);

		if (inItem == false && name.equalsIgnoreCase("link")) {

			// Only a channel-level link start clears the buffer. Other start tags rely on
			// endElement having cleared it after the previous end tag.
			mBuilder.setLength(0); //Vaciamos el String de contenido

		} else if (name.equalsIgnoreCase("item")) {

			// Resets the per-item state. The image and video URL lists are not touched here
			// because they are cleared at the item end.
			inItem = true;
			mCurrent = new NewsItem();
			mMultimediaArray = null;
			mCategoryArray=null;
			
			mBuilder.setLength(0); //Vaciamos el String de contenido
			
			counter++;
			mCurrent._order=counter;

		} else if (inItem == true && name.equalsIgnoreCase("enclosure")) {

			// Inicializar el array
			if (mMultimediaArray == null) {
				mMultimediaArray = new ArrayList<>();
			}

			currentMultimedia = new Multimedia();
			currentMultimedia._medium = att.getValue("medium");
			currentMultimedia._srcUrl = att.getValue("url");
			currentMultimedia._mimeType = att.getValue("type");

			// A missing medium comes from the type prefix, so "image/jpeg" gives "image". A
			// missing type is copied from the medium, so medium "video" also becomes the type.
			if (currentMultimedia._medium == null) {

				currentMultimedia._medium = currentMultimedia._mimeType.substring(0, currentMultimedia._mimeType.indexOf("/"));

			} else if (currentMultimedia._mimeType == null) {

				currentMultimedia._mimeType = currentMultimedia._medium;
			}

			// For an enclosure, the image test uses the mime type. The media:content branch tests
			// the medium instead.
			if (currentMultimedia._mimeType.startsWith("image")) {

				String urlString = att.getValue("url");

				//Pre-cache the image
				try {
					// Blocks this thread until Glide has downloaded the image or the timeout
					// passes. Errors are only printed, and the URL is still used below.
					Glide.with(mContext)
				            .load(urlString)
				            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
				            .get(PRECACHE_TIMEOUT, TimeUnit.SECONDS);
				} catch (InterruptedException | ExecutionException | TimeoutException e) {
					e.printStackTrace();
				}

				// The first image URL wins. If escapeURL returns null for a malformed URL, _image
				// stays null and a later image can still take its place.
				if (!TextUtils.isEmpty(urlString) && (mCurrent._image == null || mCurrent._image.isEmpty())) {
					mCurrent._image = escapeURL(urlString);
				}
			}

			// Media other than "image" or "video", such as "audio", go into neither list. They are
			// still added to mMultimediaArray at the end tag.
			switch (currentMultimedia._medium) {
				case "image":
					imagesArrayList.add(currentMultimedia._srcUrl);
					break;
				case "video":
					videosArrayList.add(currentMultimedia._srcUrl);
					break;
			}

		} else if (inItem == true && name.equalsIgnoreCase("media:content")) {

			// Inicializamos el array
			if (mMultimediaArray == null) {
				mMultimediaArray = new ArrayList<>();
			}

			currentMultimedia = new Multimedia();
			currentMultimedia._medium = att.getValue("medium");
			// Without a url attribute, the object keeps only its medium, and the end tag still
			// adds it to mMultimediaArray.
			String mediaUrl = att.getValue("url");

			if (mediaUrl != null) {

				currentMultimedia._srcUrl = mediaUrl;
				currentMultimedia._mimeType = att.getValue("type");

				// Both returns leave currentMultimedia assigned, so the end tag still adds it even
				// though it is incomplete.
				if (currentMultimedia._medium == null && currentMultimedia._mimeType == null) return;

				if (currentMultimedia._medium == null){
					
					if (!currentMultimedia._mimeType.contains("/")) return;

					// For example, "video/mp4" gives the medium "video".
					String[] mediaContentType = currentMultimedia._mimeType.split("/");
					currentMultimedia._medium = mediaContentType[0];

			} else if (currentMultimedia._mimeType == null) {
					currentMultimedia._mimeType = currentMultimedia._medium;
				}
				
				// This test ignores case, but the switch below is case-sensitive. A medium of
				// "Image" is therefore pre-cached and may set _image, but it is not counted in
				// imagesArrayList.
				if (currentMultimedia._medium.equalsIgnoreCase("image")) {

					String urlString = att.getValue("url");

					//Pre-cache the image
					try {
						Glide.with(mContext)
					            .load(urlString)
					            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
					            .get(PRECACHE_TIMEOUT, TimeUnit.SECONDS);
					} catch (InterruptedException | ExecutionException | TimeoutException e) {
						e.printStackTrace();
					}

					if (!TextUtils.isEmpty(urlString) && (mCurrent._image == null || mCurrent._image.isEmpty())) {
						mCurrent._image = escapeURL(urlString);
					}
				}				

				//noinspection SwitchStatementWithoutDefaultBranch
				switch (currentMultimedia._medium) {
					case "image":
						// Add the multimedia element to the list of images
						imagesArrayList.add(currentMultimedia._srcUrl);
						break;
					case "video":
						// Add the multimedia element to the list of videos
						videosArrayList.add(currentMultimedia._srcUrl);
						break;
				}
			}

		} else if (inItem == true && name.equalsIgnoreCase("media:player")) {

			// Changes the media object from the preceding enclosure or media:content instead of
			// creating a new one, unless there is none yet.
			if (currentMultimedia == null) currentMultimedia = new Multimedia();
			currentMultimedia._medium = "video";
			currentMultimedia._srcUrl = att.getValue("url");

			// The end tag of media:player does not add anything to mMultimediaArray. Its URL only
			// reaches a multimedia row when it changed an object that was already added.
			videosArrayList.add(currentMultimedia._srcUrl);

			// Buscamos las categorias
		} else if (inItem == true && name.equalsIgnoreCase("category")) {

			// Inicializar el array
			if (mCategoryArray == null) {
				// Only makes sure the list exists. The keyword is read from the text at the end
				// tag.
				mCategoryArray = new ArrayList<>();
			}

		}

	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {

		super.endElement(uri, localName, name);

		if (inItem==false && name.equalsIgnoreCase("link")) {

			// Items whose channel link is still empty take this value at their next end tag.
			channelLink = mBuilder.toString();
		}
		
		// Before the first item, only the channel-level link above is handled.
		if (mCurrent == null) return; // Vital para que no pete
		
		//Adjuntando enlace al canal
		if (mCurrent._channelLink == null || mCurrent._channelLink.isEmpty())
			mCurrent._channelLink = channelLink;
		

		// The type is computed again at every end tag from the lists so far, and its value at the
		// item end tag is the one stored. One image and no video gives IMAGE_SINGLE, two images
		// give IMAGE_GALLERY, and one of each gives MIXED.
		if (imagesArrayList.isEmpty() && videosArrayList.isEmpty()) {

			mCurrent._multimediaContent = NewsItem.CONTENT_TYPE_NONE;

		} else if (videosArrayList.isEmpty()) {

			if (imagesArrayList.size() == 1) {

				mCurrent._multimediaContent = NewsItem.CONTENT_TYPE_IMAGE_SINGLE;

			} else if (imagesArrayList.size() > 1) {

				mCurrent._multimediaContent = NewsItem.CONTENT_TYPE_IMAGE_GALLERY;
			}

		} else if (imagesArrayList.isEmpty()) {

			if (videosArrayList.size() == 1) {

				mCurrent._multimediaContent = NewsItem.CONTENT_TYPE_VIDEO_SINGLE;

			} else if (videosArrayList.size() > 1) {

				mCurrent._multimediaContent = NewsItem.CONTENT_TYPE_VIDEO_GALLERY;
			}
		} else {

			mCurrent._multimediaContent = NewsItem.CONTENT_TYPE_MIXED;
		}


		if (name.equalsIgnoreCase("title")){

			// A title of only whitespace is stored as "".
			if (mBuilder.toString().isEmpty() || mBuilder.toString().trim().length() <= 0) {

				mCurrent._title="";

			} else {

				mCurrent._title = StringUtils.removeInitialAndFinalSpaces(mBuilder.toString());
				mCurrent._title = HtmlUtils.removeHTMLFromString(mCurrent._title);
			}

		} else if (name.equalsIgnoreCase("guid")){

			//Espeficicación del campo guid (globally unique identifier) del RSS se usa como clave primaria.
			if (mCurrent._guid == null) {

				// Only the first guid of an item is kept.
				mCurrent._guid = StringUtils.removeInitialAndFinalSpaces(mBuilder.toString());
			}

		} else if (name.equalsIgnoreCase("link")){

			/*Algunos feeds tienen el link absoluto desde el channel, por lo que no se debe sobreescribir el link.
				El campo "link" puede ser o no una dirección web, por lo que también se le hace un unescapeHTML.
			*/
			if (mCurrent._link == null || !(mCurrent._link.startsWith("http://") || mCurrent._link.startsWith("https://"))) {
				// HTML entities are decoded, so "&amp;" becomes "&".
				mCurrent._link=StringEscapeUtils.unescapeHtml4(StringUtils.removeInitialAndFinalSpaces(mBuilder.toString()));
			}

		} else if (name.equalsIgnoreCase("description")) {

			String desc=StringUtils.removeInitialSpaces(mBuilder.toString());
			if(desc!=null){
				// Images are removed before the text goes into the XML and before the HTML is
				// stripped.
				desc=desc.replaceAll("<img[^>]+>", "");//Eliminamos las images.
			}

			// The XML holds description and content:encoded in the order they appear in the item.
			mXMLBuilder.append(desc);

			desc=HtmlUtils.removeHTMLFromString(desc);
			desc= StringUtils.removeInitialSpaces(desc);
			mCurrent._description=desc;

			//Add the default subtitle
			if (listSubtitleTag.length() == 0) {
				// This default applies only when no subtitle tag is configured. A configured tag
				// is handled at the bottom of this method and takes precedence.
				mCurrent._listSubtitle = mCurrent._description;
			}

		}
		else if (name.equalsIgnoreCase("content:encoded")) {

			String cont=StringUtils.removeInitialSpaces(mBuilder.toString());

			// Comprobamos que el item no tiene ninguna imagen asociada aun
			if (mCurrent._image == null) {

				// The image is extracted before the img tags are removed below, so extractImage
				// still sees them.
				String urlString = HtmlUtils.extractImage(cont);

				if (!TextUtils.isEmpty(urlString)) {
					mCurrent._image = escapeURL(urlString);
				}
			}

			if(cont!=null){
				cont=cont.replaceAll("<img[^>]+>", "");//Eliminamos las images.
			}

			mXMLBuilder.append(cont);

			cont=HtmlUtils.removeHTMLFromString(cont);
			cont=StringUtils.removeInitialSpaces(cont);
			mCurrent._contentEncoded=cont;

		} else if (name.equalsIgnoreCase("pubDate")) {

			String date=StringUtils.removeInitialSpaces(mBuilder.toString());

			long lDate;
			// An empty or missing date becomes the current time.
			if (date == null || date.equals("")) {
				lDate = System.currentTimeMillis();
				mCurrent._pubdate = lDate;
			} else {
				try {
					// A date that does not match the input format also becomes "now", like an
					// empty one.
					lDate = Utils.parseDateWithDefaultValue(date, System.currentTimeMillis(),_dateFormatter);
					mCurrent._pubdate = lDate;
				}
				catch (Exception ex) {
					lDate = System.currentTimeMillis();
					mCurrent._pubdate = lDate;
				}
			}

		} else if (name.equalsIgnoreCase("author")) {

			mCurrent._creator = HtmlUtils.removeHTMLFromString(mBuilder.toString());
			mCurrent._creator = StringUtils.removeInitialSpaces(mCurrent._creator);
			// Author text has its HTML removed and is trimmed at both ends.
			mCurrent._creator = StringUtils.removeFinalSpaces(mCurrent._creator);

		} else if (name.equalsIgnoreCase("dc:creator")) {

			/* "dc:creator" y "author": como seguramente la información de autor sea la misma se comprueba que el campo autor sea nulo o vacío. */
			if (mCurrent._creator == null || mCurrent._creator.length() == 0) {

				mCurrent._creator = HtmlUtils.removeHTMLFromString(mBuilder.toString());  
				mCurrent._creator = StringUtils.removeInitialSpaces(mCurrent._creator);
				mCurrent._creator = StringUtils.removeFinalSpaces(mCurrent._creator);

			}

		} else if (localName.equalsIgnoreCase("order")) {

			// Nos guardamos el orden en el que se publican los elementos
			mCurrent._order=counter;

		} else if (name.equalsIgnoreCase("media:content") || name.equalsIgnoreCase("enclosure")) {

			if (currentMultimedia != null) {
				// Adds the object created at the matching start tag.
				mMultimediaArray.add(currentMultimedia);	
			}

		} else if (name.equalsIgnoreCase("media:title")){

			currentMultimedia._title = mBuilder.toString();

		} else if (name.equalsIgnoreCase("media:thumbnail")){

			// Nothing

		} else if (inItem && name.equalsIgnoreCase("category")) {

			Category category = new Category();
			// The keyword is trimmed. Its id is derived from it only when the item is inserted.
			category._keyword = StringUtils.removeInitialAndFinalSpaces(mBuilder.toString());
			mCategoryArray.add(category);

		} else if (name.equalsIgnoreCase("item")) {
			
			// A null description falls back to content:encoded and then to "". An empty
			// description falls back only when content:encoded exists.
			if (mCurrent._description == null) {
				if (mCurrent._contentEncoded != null) {
					mCurrent._description = mCurrent._contentEncoded;
				} else {
					mCurrent._description="";
				} 
			} else if (mCurrent._description.isEmpty()) {
				if (mCurrent._contentEncoded != null)
					mCurrent._description=mCurrent._contentEncoded;
			}
			
			// Items that fail isValid queue nothing, but they still get the state reset at the end
			// of this branch.
			if(mCurrent.isValid()){	
				mCurrent._channel=mChannel.getId();
				mCurrent._XML = mXMLBuilder.toString();
				
				// The id is the hash of the channel id joined with the guid text. Channel 7 with
				// guid "abc" hashes "7abc", and a null guid joins as "null".
				mCurrent._id = (mCurrent._channel + mCurrent._guid).hashCode();

				// A null image becomes "", so the column gets an empty string and the check below
				// only needs isEmpty.
				mCurrent._image = (mCurrent._image!=null)?mCurrent._image:"";
				
				// Si no tuviesemos imagen le cargamos una de Youtube(si existe)
				if (mCurrent._image == null || mCurrent._image.isEmpty()) {

					if (mMultimediaArray != null) {

						String thumbnailPattern = ConfigManager.getThumbnailForName("youtube");

						// The first multimedia URL that yields a YouTube id fills "[videoId]" in
						// the configured thumbnail pattern.
						for (Multimedia value : mMultimediaArray) {

							String youtubeVideoId = URLUtils.getYoutubeId(value._srcUrl);

							if (youtubeVideoId != null) {

								String url = thumbnailPattern.replaceAll("\\[videoId\\]", youtubeVideoId);
								mCurrent._image = url;
								break;
							}
						}
					}
				}
				
				// Creator, title and description, without accents and in lower case, are joined
				// into the text used for search.
				mCurrent._searchField = this.getNormalizedString(mCurrent._creator, mCurrent._title, mCurrent._description);
				
				// Pubdate and threshold are both epoch milliseconds, and an item exactly at the
				// threshold counts as inside it.
				if(mCurrent._pubdate>=mTimeThreshold){//dentro del margen de tiempo
											
					// Buscando el id en la lista de items actuales
					
					mIsOnEffect = false;
					
					if (mCurrentItems.containsKey(mCurrent._id)) {

						// An update rewrites only the item row. Multimedia and category rows are
						// written only on insert.
						Builder op = ContentProviderOperation.newUpdate(NewsItemDB.buildItemUri(String.valueOf(mCurrent._id)));
						
						mCurrent._favorite = mCurrentItems.get(mCurrent._id)._favorite;
						mCurrent._read=mCurrentItems.get(mCurrent._id)._read;
						
						fillOperationWithNewsItem(op, mCurrent);
						mItemBatch.add(op.build());
						
						mIsOnEffect = true;
						
					} 
					
					if (!mIsOnEffect && mCurrent._link != null) {
						
						// A second lookup uses the channel id plus the file part of the link. On a
						// match, the item takes that stored id, so the update targets that row.
						if (mCurrentItems.containsKey((mCurrent._channel + URLUtils.getFileFromURL(mCurrent._link)).hashCode())) {

							mCurrent._id = (mCurrent._channel + URLUtils.getFileFromURL(mCurrent._link)).hashCode();
							
							Builder op = ContentProviderOperation.newUpdate(NewsItemDB.buildItemUri(String.valueOf(mCurrent._id)));
							
							mCurrent._favorite = mCurrentItems.get((mCurrent._channel + URLUtils.getFileFromURL(mCurrent._link)).hashCode())._favorite;
							mCurrent._read=mCurrentItems.get((mCurrent._channel + URLUtils.getFileFromURL(mCurrent._link)).hashCode())._read;
							
							fillOperationWithNewsItem(op, mCurrent);
							mItemBatch.add(op.build());
							mIsOnEffect= true;
						}
					}
					
					if (!mIsOnEffect) {

						// A new item queues its own row, then one row per media object, then a
						// category row and a link row per category.
						Builder op = ContentProviderOperation.newInsert(NewsItemDB.CONTENT_URI);
						fillOperationWithNewsItem(op, mCurrent);
						mItemBatch.add(op.build());

						if (mMultimediaArray != null) {
							for (Multimedia multimedia : mMultimediaArray) {
								// The media id hashes the channel, guid and source URL, and itemId
								// ties the media row to the item.
								multimedia._id=(mCurrent._channel + mCurrent._guid + multimedia._srcUrl).hashCode();
								multimedia._itemId = mCurrent._id;
								
								op = ContentProviderOperation.newInsert(MultimediaDB.CONTENT_URI);
								fillOperationWithMultimedia(op, multimedia);
								mItemBatch.add(op.build());
							}
						}
						if (mCategoryArray != null) {

							for (Category category : mCategoryArray) {

								// The id is the keyword's hash, so the same keyword gives the same
								// category id in every item.
								category._id = category._keyword.hashCode();
								op = ContentProviderOperation.newInsert(CategoryDB.CONTENT_URI);
								fillOperationWithCategory(op, category);
								mItemBatch.add(op.build());

								op = ContentProviderOperation.newInsert(CategoryItemsDB.CONTENT_URI);
								fillOperationWithCategoryItem(op, category, mCurrent);
								mItemBatch.add(op.build());
							}
						}
						// Counts inserts only. Updates and deletes do not change it.
						newElements++;
					}
					
				} else { // fuera del margen de tiempo
					
					// An old item is removed only when its guid-based id matches a stored row that
					// is not a favorite. An old item that is not stored is ignored.
					if (mCurrentItems.containsKey(mCurrent._id)) {
						
						//Si encontramos el item en la lista de actuales... lo borramos a no ser que sea un "favItem"
						if (!mCurrentItems.get(mCurrent._id)._favorite) {
							
							Uri itemUri = NewsItemDB.buildItemUri(String.valueOf(mCurrent._id));
							Builder op = ContentProviderOperation.newDelete(itemUri);
							mItemBatch.add(op.build());
						}
					}
				}
			}
			
			// Resets state for the next item. mCurrent itself keeps pointing at this item.
			inItem = false;
			mXMLBuilder.setLength(0);

			// Limpieza del ArrayList
			imagesArrayList.clear();
			videosArrayList.clear();
		}

		// The tag is compared by localName and applies to any end tag with that name while an item
		// exists.
		if (localName.equalsIgnoreCase(listSubtitleTag) && mCurrent != null) { 
			if ("pubDate".equals(listSubtitleTag)) {
				String inputDate;
				try {
					inputDate = StringUtils.removeInitialAndFinalSpaces(mBuilder.toString());
				} catch (Exception ex) {
					// If trimming throws, the millisecond text is parsed instead, and the parse
					// falls back to the current time.
					inputDate = String.valueOf(System.currentTimeMillis());
				}

				// The text is parsed with the input format, with the current time as the default,
				// and then formatted in the list format.
				inputDate = _subtitleDateFormatter.format(new Date(Utils.parseDateWithDefaultValue(inputDate, System.currentTimeMillis(), _dateFormatter)));
				mCurrent._listSubtitle = inputDate;
			}
			else {
				// For any tag other than pubDate, the subtitle is the element text with its HTML
				// removed and trimmed.
				String subtitle = HtmlUtils.removeHTMLFromString(mBuilder.toString()).trim();
				mCurrent._listSubtitle = subtitle;
			}

		}

		// Clearing after every end tag means that a parent's end tag sees only the text after its
		// last child element.
		mBuilder.setLength(0); //Vaciamos el String de contenido
	}

	@SuppressLint("DefaultLocale")
	private String getNormalizedString(String... args) {
		// Quitamos los acentos y pasamos a minúsculas cada campo, separándolos con "*#*#*"
		StringBuffer result = new StringBuffer();
		String aux; 
		if (args.length > 0) {
			for (String value: args) {
				if (value != null) {
					aux=org.apache.commons.lang3.StringUtils.stripAccents(value);
					aux=aux.toLowerCase();

					if (result.length() == 0) {
						result.append(aux);
					} else {
						result.append("*#*#*").append(aux);
					}
				}
			}
		}
		return result.toString();
	}

	/**
	 * Copies the item fields into the operation, with a null link written as "".
	 */
	private void fillOperationWithNewsItem(Builder op, NewsItem item) {    	
		op.withValue("_id", item._id);
		op.withValue("guid", item._guid);
		op.withValue("orderNum", item._order);
		op.withValue("pubdate", item._pubdate);
		op.withValue("channel", item._channel);
		op.withValue("channel_link", item._channelLink);
		op.withValue("xml", item._XML);
		op.withValue("search", item._searchField);		
		op.withValue("description", item._description);
		op.withValue("title", item._title);
		op.withValue("multimedia_content", item._multimediaContent);
		op.withValue("creator", item._creator);		
		op.withValue("image", item._image);
		op.withValue("link", (item._link == null) ? "" : item._link);
		op.withValue("list_subtitle", item._listSubtitle);

	}

	private void fillOperationWithMultimedia(Builder op, Multimedia multimedia) {

		op.withValue("_id", multimedia._id);
		op.withValue("item_id", multimedia._itemId);
		op.withValue("mime_type", multimedia._mimeType);
		op.withValue("src_url", multimedia._srcUrl);    	    	
		op.withValue("medium", multimedia._medium);
		op.withValue("title", multimedia._title);	

	}

	private void fillOperationWithCategory(Builder op, Category category) {

		op.withValue("_id", category._id);
		op.withValue("category_group", category._group);
		op.withValue("keyword", category._keyword);		

	}
	
	private void fillOperationWithCategoryItem(Builder op, Category category, NewsItem newsItem) {

		op.withValue("category_id", category._id);
		op.withValue("item_id", newsItem._id);						

	}
	/**
	 * This method escapes a URL according to the specification RFC 2396 'Uniform Resource Identifiers (URI): Generic Syntax'
	 * @param urlStr -> A String containing an URL to escape
	 * @return A String with a URL escaped
	 */
	private String escapeURL(String urlStr) {
		String result = null;
		URL url;
		
		try {

			url = new URL(urlStr);
			
			URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), 
							decodeString(url.getPath()), decodeString(url.getQuery()), url.getRef());
			result = uri.toString();
			
		} catch (URISyntaxException e) {
			
			e.printStackTrace();
			
		} catch (MalformedURLException e1) {
			
			e1.printStackTrace();
		}
		
		return result;
	}
	/**
	 * This method decodes a String (including URL and mail addresses)
	 * @param data -> The string to decode. 
	 * @return Return a String with the decoded string. If the string is null or empty it returns null. 
	 */
	private String decodeString(String data) {
		
		String s = null;
		
		// Null or empty input gives null.
		if (!TextUtils.isEmpty(data)) {
			
			try {	
												
				// A literal "+" stays "+": form decoding would turn it into a space.
				s = URLDecoder.decode(data.replace("+", "%2B"), "UTF-8");

			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
		}	
		return s;
	}

	/**
	 * Meaningful only after endDocument. The count is not reset between parses.
	 */
	public int getNewElements() {
		return newElements;
	}

	public JSONObject getChannelUpdateJSON() {

		// Has the channel's entry only after endDocument has applied the batch.
		return mChannelJSONUpdate;
	}
	
}
