/*
 * Static access layer over two configuration sources. The first is a plist read from a raw
 * resource and cached in mConfigDict; its top-level sub-dictionaries are selected by CONFIG_TYPE
 * and read through typed getters, some of which take a default. The second is a ConfigJson built
 * from a bundled raw resource plus a config.json file that a background task downloads into
 * internal storage. That task checks that the download parses as JSON, writes the file, then
 * rebuilds the cache. The channel helpers at the end parse a plist string passed in on each call
 * and share no state.
 */
package com.belrarix.newsApp;

import android.content.Context;
import android.text.TextUtils;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.belrarix.newsApp.exception.InvalidConfigurationException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    /**
     * Parsed plist root, filled on the first getDict call and never reset afterwards; if parsing
     * fails it becomes an empty dictionary instead.
     */
    private static NSDictionary mConfigDict;
    /**
     * Cached JSON configuration. invalidateConfigJson clears it and rebuilds it, and it stays null
     * when building throws, so getJson tries again on its next call.
     */
    private static ConfigJson mConfigJson;
    public enum ADS_INTERSTITIAL_TYPE {ADMOB,DFP}
    public enum ADS_BANNER_TYPE {ADMOB,DFP,HTML};

    // listado de claves usadas para la configuracion del plist

    public final static String ADS_BANNER_DFP_TARGET = "BannerDfpTarget";

    public final static String ADS_INTERSTITIAL_ID = "InterstitialId";
    public final static String ADS_INTERSTITIAL_TIME = "InterstitialTime";
    public final static String ADS_INTERSTITIAL_TYPE = "InterstitialType";
    public final static String ADS_INTERSTITIAL_EXTRA = "InterstitialDfpTarget";

    public final static String ADS_BANNER_HEIGHT = "BannerHeight";
    public final static String ADS_BANNER_ID = "BannerId";
    public final static String ADS_BANNER_TYPE = "BannerType";

    public final static String ADS_BANNER_IN_MAIN = "BannerInMain";
    public final static String ADS_BANNER_IN_MAIN_ID = "BannerInMainId";
    /**
     * Resolves to "BannerDfpTargetExtra", so it shares the BannerDfpTarget prefix with the detail
     * key below.
     */
    public final static String ADS_BANNER_IN_MAIN_DFP_EXTRA = ADS_BANNER_DFP_TARGET + "Extra";

    public final static String ADS_BANNER_IN_NEWS_DETAIL = "BannerInNewsDetail";
    public final static String ADS_BANNER_IN_NEWS_DETAIL_ID = "BannerInNewsDetailId";
    /**
     * Resolves to "BannerDfpTargetExtraDetail".
     */
    public final static String ADS_BANNER_IN_NEWS_DETAIL_EXTRA = ADS_BANNER_DFP_TARGET  + "ExtraDetail";

    public final static String TOOLBAR_ACTIVE = "toolbarActive";

    // Side menu Colors Image
    public final static String SIDE_MENU_HEADER_BG_IMAGE = "lateral_menu_list_header_bg_image";

    public final static String SIDE_MENU_ITEM_BG_IMG = "lateral_menu_list_item_bg_img";
    public final static String SIDE_MENU_ITEM_BG_IMG_HIGHLIGHTED = "lateral_menu_list_item_bg_img_highlighted";

    public final static String SIDE_MENU_HEADER_DIVIDER_IMAGE = "lateral_menu_list_header_divider_image";

    public final static String SIDE_MENU_ITEM_DIVIDER_BG_OFF_IMG = "lateral_menu_list_item_divider_bg_off_img";
    public final static String SIDE_MENU_ITEM_DIVIDER_BG_ON_TOP_IMG = "lateral_menu_list_item_divider_bg_on_top_img";
    public final static String SIDE_MENU_ITEM_DIVIDER_BG_ON_IMG = "lateral_menu_list_item_divider_bg_on_img";


    // listado de claves usadas en la configuracion del metric
    public final static String METRIC_ID = "AnalyticsID";

    // listado de claves de opciones.
    public final static String OPTION_PUSH_SENDERID = "Push Sender Id";
    public final static String OPTION_PUSH_SECRET = "MASApiKey";

    public final static String OPTION_SWIPE_NEWS_TABLE_ENABLE = "swipe_news_table_enable";
    public final static String OPTION_NEW_REFRESH_STYLE = "new_refresh_style";
    public final static String OPTION_MARK_READ_NEWS = "mark_read_items";

    public final static String OPTION_DATE_INPUT_FORMAT = "Date Input Format";
    public final static String OPTION_DATE_OUTPUT_FORMAT = "Date Output Format";
    public final static String OPTION_CHANNEL_TITLE_POSITION = "channel_title_position";
    public final static String OPTION_WEB_ACTION_BAR_VISIBLE = "web_action_bar_visible";

    public final static String OPTION_SHOW_EXTRA_MULTIMEDIA = "show_extra_multimedia";
    public final static String NEWS_DETAIL_TABBAR_COLOR = "news_detail_tabBar_color";
    public final static String NEWS_IMAGE_HIDDEN = "news_image_hidden";

    /**
     * Same strings as CHANNEL_DEFAULT_ITEM_TYPE and CHANNEL_FIRST_ITEM_TYPE, so one key name is
     * used both in the options dictionary and in per-channel properties.
     */
    public final static String OPTION_DEFAULT_ITEM = "default_item_type";
    public final static String OPTION_LIST_DATE_FORMAT = "list_date_format";
    public final static String OPTION_FEATURED_ITEM = "first_item_type";

    public final static String OPTION_CODIFICATION = "Codification";
    public final static String OPTION_YOUTUBE_API_KEY = "Youtube API Key";
    public final static String OPTION_SWIPE_NEWS_SKIP_WEBCHANNELS = "swipe_news_skip_webchannels";

    public final static String OPTION_NEWS_DETAIL_BAR_VISIBLE = "News Detail Bar Visible";
    // claves usadas en los datos del canal
    public final static String CHANNEL_FIRST_ITEM_TYPE = "first_item_type";
    public final static String CHANNEL_DEFAULT_ITEM_TYPE = "default_item_type";
    public final static String CHANNEL_CELL_TYPE = "cell_type";
    public final static String CHANNEL_PROPERTIES = "channel_properties";
    public final static String CHANNEL_STYLE = "style";
    public final static String CHANNEL_NEWS_LIST_SUBTITLE = "list_subtitle";
    public final static String CHANNEL_NEWS_ITEM_BG_OFF = "item_bg_img_off";
    public final static String CHANNEL_NEWS_ITEM_BG_ON = "item_bg_img_on";
    public final static String CHANNEL_NEWS_ITEM_BG_COLOR_OFF = "item_bg_color_off";
    public final static String CHANNEL_NEWS_ITEM_BG_COLOR_ON = "item_bg_color_on";
    public final static String CHANNEL_NEWS_ITEM_LABEL_COLOR_OFF = "item_label_color_off";
    public final static String CHANNEL_NEWS_ITEM_LABEL_COLOR_ON = "item_label_color_on";
    public final static String CHANNEL_NEWS_ITEM_DIVIDER_IMG_OFF = "item_divider_img_off";
    public final static String CHANNEL_NEWS_ITEM_DIVIDER_IMG_ON = "item_divider_img_on";
    public final static String CHANNEL_NEWS_ITEM_DIVIDER_IMG_ON_TOP = "item_divider_img_on_top";
    public final static String CHANNEL_NEWS_ITEM_DIVIDER_COLOR_OFF = "item_divider_color_off";
    public final static String CHANNEL_NEWS_ITEM_DIVIDER_COLOR_ON = "item_divider_color_on";
    public final static String CHANNEL_NEWS_ITEM_DIVIDER_COLOR_ON_TOP = "item_divider_color_on_top";
    public final static String CHANNEL_NEWS_LIST_SUBTITLE_LIST_DATE_FORMAT = "list_date_format";
    public final static String CHANNEL_NEWS_LIST_SUBTITLE_TAG = "tag";
    public final static String CHANNEL_SHOW_EXTERNAL_DETAIL = "show_external_detail";

    // listado de claves usadas en la configuración de la seccion
    public final static String SECTION_PROPERTIES = "section_properties";
    /**
     * Same string as CHANNEL_STYLE; sections and channels both keep their style under "style".
     */
    public final static String SECTION_STYLE = "style";
    public final static String SECTION_STYLE_HEADER_BG_IMG = "header_bg_img";
    public final static String SECTION_STYLE_HEADER_BG_COLOR = "header_bg_color";
    public final static String SECTION_STYLE_HEADER_LABEL_COLOR = "header_label_color";
    public final static String SECTION_STYLE_HEADER_DIVIDER_IMG = "header_divider_img";
    public final static String SECTION_STYLE_HEADER_DIVIDER_COLOR = "header_divider_color";

    // listado de claves usadas para el SideMenu
    public final static String SIDE_MENU_SYNC_BG_IMG = "lateral_menu_sync_bg_img";

    // constantes para ordenación de los items.
    public final static boolean ORDER_FLAG = true;

    // listado de claves usadas para el strings
    public final static String TITLE_TEXT_COLOR = "title_text_color";
    public final static String TITLE_BACKGROUND_COLOR = "title_background_color";

    /**
     * getDictionaryForType maps each value to a top-level plist key: STRING to "strings", METRIC
     * to "metric", ADVERTISING to "advertising", OPTION to "options", SIDE_MENU to "side_menu".
     */
    public static enum CONFIG_TYPE { STRING,METRIC,ADVERTISING,OPTION,SIDE_MENU };
    /**
     * Executor of the latest web refresh. getJson starts a refresh only while this is null, so
     * getJson triggers it once per process. A direct call to updateConfigFromWeb replaces it.
     */
    private static ExecutorService updater;

    //Returns the Dict present in config.plist, loading it if necessary
    private static synchronized NSDictionary getDict(){
        if (mConfigDict==null) {
            Context ctx = newsApp.getInstance().getApplicationContext();

            InputStream plistStream;
            // Looks up the resource named config under raw by name at runtime instead of through a
            // generated resource constant.
            int fileId = ctx.getResources().getIdentifier("raw/config", "raw", ctx.getPackageName());
            plistStream = ctx.getResources().openRawResource(fileId);


            try {
                // PropertyListParser detects the plist format from the stream contents.
                NSObject obj = PropertyListParser.parse(plistStream);
                mConfigDict = (NSDictionary) obj;

            } catch (Exception e) {
                e.printStackTrace();
                // An empty root keeps mConfigDict non-null, so a failed parse is not repeated on
                // later calls.
                mConfigDict = new NSDictionary();
            }
        }
        return mConfigDict;
    }

    /**
     * Rebuilds the cache at once rather than waiting for the next reader, so a freshly downloaded
     * file is picked up straight away. The updater task calls this after each successful download.
     */
    public static synchronized void invalidateConfigJson(){
        mConfigJson = null;
        getJson();
    }

    /**
     * Runs on a new single-thread executor. It reads "config_url" from the options, fetches the
     * body into memory and checks that it parses as a JSON object. It then downloads the URL again
     * into Config/config.json with 3000 ms connect and read timeouts, and only then invalidates
     * the cache. Any exception skips invalidation, including a missing config_url, a network error
     * or a body that is not JSON.
     */
    public static void updateConfigFromWeb() {

        updater = Executors.newSingleThreadExecutor();
        updater.execute(new Runnable() {
            @Override
            public void run() {
                Context ctx = newsApp.getInstance().getApplicationContext();
                File fileWithWeb = new File(ctx.getFilesDir()+File.separator+"Config"+ File.separator + "config.json");
                try {
                    // getString throws InvalidConfigurationException when the options lack
                    // config_url; the catch below absorbs it and no refresh happens.
                    URL url = new URL(getString(CONFIG_TYPE.OPTION, "config_url"));

                    String string = IOUtils.toString(url, "UTF-8");
                    // Because this check comes before the copy, a body that is not a JSON object
                    // is never written to the file. An HTML error page or a top-level JSON array
                    // stops here.
                    checkJson(string);

                    // Fetches the URL a second time instead of writing the string already read;
                    // Commons IO creates the missing Config directory when it opens the file.
                    FileUtils.copyURLToFile(url,fileWithWeb,3000,3000);

                    // Synchronized, so it waits for any getJson running on another thread before
                    // rebuilding.
                    invalidateConfigJson();

                } catch (Exception e) {
                }
            }

            private void checkJson(String string) throws JSONException {
                new JSONObject(string);
            }
        });
        // The submitted task still runs to completion; shutdown only stops the executor from
        // taking new work, so its thread ends after this refresh.
        updater.shutdown();

    }

    /**
     * Builds ConfigJson lazily from two inputs: the bundled raw resource as the default and the
     * downloaded file as the extension. Either one is passed as null when it is absent.
     */
    private static synchronized ConfigJson getJson(){
        if (mConfigJson==null) {
            Context ctx = newsApp.getInstance().getApplicationContext();
            try {

                // The first build starts the background refresh. When that refresh ends in
                // invalidateConfigJson and comes back here, updater is already set, so no second
                // refresh is started.
                if (updater==null) updateConfigFromWeb();

                String default_json = null;
                int fileId = ctx.getResources().getIdentifier("raw/video", "raw", ctx.getPackageName());
                // getIdentifier returns 0 when no such resource exists, and default_json then
                // stays null.
                if (fileId!=0){
                    InputStream is = ctx.getResources().openRawResource(fileId);
                    default_json = IOUtils.toString(is);
                    is.close();
                }
                String extend_json = null;
                File fileWithWeb = new File(ctx.getFilesDir()+File.separator+"Config"+ File.separator + "config.json");
                if (fileWithWeb.exists()){
                    extend_json = FileUtils.readFileToString(fileWithWeb);
                }
                mConfigJson = ConfigJson.init(extend_json,default_json);
            } catch (Exception e) {
                // Leaves the cache null so the next call retries; the public getters below return
                // null while it stays null.
                mConfigJson = null;
            }
        }
        return mConfigJson;
    }


    // Returns the dict for the given config type
    private static NSDictionary getDictionaryForType(CONFIG_TYPE type){
        NSObject dictionary = null;

        switch (type) {

            case STRING:
                dictionary = getDict().get("strings");
                break;
            case METRIC:
                dictionary = getDict().get("metric");
                break;
            case ADVERTISING:
                dictionary = getDict().get("advertising");
                break;
            case OPTION:
                dictionary = getDict().get("options");
                break;
            case SIDE_MENU:
                dictionary = getDict().get("side_menu");
                break;
            default:
                break;
        }

        NSDictionary result = (NSDictionary)dictionary;

        return result;
    }
    // returns true if a key is set in the Dict
    public static boolean isSet(CONFIG_TYPE type,String key){
        boolean containsKey = getDictionaryForType(type).containsKey(key);

        return containsKey;
    }

    /**
     * Top-level "sections" array, or null when the plist has none.
     */
    public static NSArray getSections(){
        NSArray sections = (NSArray)getDict().get("sections");
        return sections;
    }

    // Devuelve el array de canales de una sección.
    public static NSArray getChannelsForSection(int i){
        NSArray result;
        NSDictionary section = (NSDictionary)getSections().objectAtIndex(i);
        result = (NSArray) section.get("channels");
        return result;
    }
    // Devuelve las propiedades de una seccion según un nombre.
    public static NSDictionary getSectionProperties(String sectionName) {
        NSDictionary result = null;

        // getSections is fetched again on each pass, but it always returns the same cached array.
        for(int i=0;i<getSections().count();i++){
            NSDictionary section = (NSDictionary)getSections().objectAtIndex(i);
            if (section.get("name").toString().equals(sectionName) && section.containsKey(SECTION_PROPERTIES)) {
                result = (NSDictionary) section.get(SECTION_PROPERTIES);
                break;
            }
        }
        return result;
    }

    public static String getLoginUrl() {
        // An empty or missing login_url both become null, so callers test only for null.
        String loginUrl = ConfigManager.getStringWithDefault(ConfigManager.CONFIG_TYPE.OPTION,null,"login_url");
        return (TextUtils.isEmpty(loginUrl))?null:loginUrl;
    }

    public static String getLoginCookieName() {
        String cookieName = ConfigManager.getStringWithDefault(ConfigManager.CONFIG_TYPE.OPTION,null,"login_cookie_name");
        // A missing or empty cookie name falls back to the literal "USER-DOGTAG".
        return (TextUtils.isEmpty(cookieName))?"USER-DOGTAG":cookieName;
    }

    public static String getLoginRefreshUrl() {
        String loginUrl = ConfigManager.getStringWithDefault(ConfigManager.CONFIG_TYPE.OPTION,null,"login_refresh_url");
        return (TextUtils.isEmpty(loginUrl))?null:loginUrl;
    }

    // returns the configuration value as a String, or an exception if it is not set
    public static String getString(CONFIG_TYPE type,String key){
        NSDictionary dictionary =  getDictionaryForType(type);
        NSObject result = dictionary.get(key);
        if (result == null) throw new InvalidConfigurationException(type.toString() ,key);
        String string = result.toString();
        return string;
    }

    // returns the configuration value as a boolean, or an exception if it is not set
    public static boolean getBoolean(CONFIG_TYPE type,String key){
        NSObject object = getDictionaryForType(type).get(key);
        NSNumber bool = (NSNumber)object;
        boolean result = bool.boolValue();
        return result;
    }

    /**
     * The stored value must be a plist number; its intValue is returned.
     */
    public static int getInteger(CONFIG_TYPE type,String key){
        NSNumber value = (NSNumber) getDictionaryForType(type).get(key);
        int intValue = value.intValue();
        return intValue;
    }

    // If the configuration value for a given String is not set, returns the provided default
    public static String getStringWithDefault(CONFIG_TYPE type,String defaultValue,String key){
        String result = null;
        if(isSet(type,key)) result = getString(type,key);
        else result = defaultValue;
        return result;
    }

    // If the configuration value for a given boolean is not set, returns the provided default
    public static boolean getBoolean(CONFIG_TYPE type,boolean defaultValue,String key){
        boolean result = false;
        if(isSet(type,key)) result = getBoolean(type, key);
        else result = defaultValue;
        return result;
    }
    // If the configuration value for a given integer is not set, returns the provided default
    public static int getInteger(CONFIG_TYPE type,int defaultValue,String key){
        int intValue;
        boolean contains = isSet(type, key);
        if(contains) intValue = getInteger(type, key);
        else intValue = defaultValue;
        return intValue;
    }

    // Obtiene un diccionario con todas las entradas existentes en el tipo indicado (advertising, etc)
    public static Map<String, Object> getDictionary(CONFIG_TYPE type){
        Map<String, Object> result;

        NSDictionary hashmap = getDictionaryForType(type);
        result = getMap(hashmap);

        return result;
    }
    // Internal. Generates a Map<String, Object> from the NSDictionary
    private static Map<String, Object> getMap(NSDictionary nsDictionary){

        Map<String, Object> result = new HashMap<>();

        if (nsDictionary != null) {
            // obtenemos el hashmap del nsdictionary
            HashMap<String, NSObject> dictionary = nsDictionary.getHashMap();

            for (Map.Entry<String, NSObject> entry : dictionary.entrySet()) {
                String key = entry.getKey();
                NSObject value = entry.getValue();

                // según el tipo obtendremos el dato con una función u otra...
                if (value instanceof NSNumber) {

                    NSNumber number = (NSNumber) value;

                    if (number.type() == NSNumber.BOOLEAN){
                        // tenemos un boolean, obtenemos el valor con la función adecuada...
                        boolean bval = number.boolValue();
                        result.put(key, bval);
                    } else
                    if (number.type() == NSNumber.INTEGER){
                        // tenemos un número entero, obtenemos el valor con la función adecuada
                        int aInt = number.intValue();
                        // intValue narrows the plist integer to 32 bits.
                        result.put(key, aInt);
                    } else
                    if (number.type() == NSNumber.REAL){
                        // tenemos un número con decimales, obtenemos el valor con la función adecuada
                        float aFloat = number.floatValue();
                        // Reals are stored as Float, so precision beyond float is lost.
                        result.put(key, aFloat);
                    }

                } else if (value instanceof NSString) {

                    // tenemos un string, obtenemos el valor con la función adecuada...
                    String stringValue = value.toString();
                    result.put(key,stringValue);

                } else if (value instanceof NSDictionary) {

                    // tenemos un objeto diccionario... es recursivo :-P
                    Map<String, Object> map = getMap((NSDictionary) value);
                    result.put(key, map);
                }
            }
        }
        return result;
    }
    //Returns true if the provided key is set and its <code>String</code> value is not empty
    public static boolean isSetAndEnabled(CONFIG_TYPE type,String key){
        boolean isSet = isSet(type, key);
        if(isSet) {
            String string = getString(type, key);
            int length = string.length();
            if(length<=0) isSet = false;
        }
        return isSet;
    }


    /**
     * getJson may be called twice here; while the cache is null, each call attempts a rebuild.
     */
    public static String getRegexForName(String name) {
        return getJson() == null ? null : getJson().getRegexForName(name);
    }

    public static String getRegexUrlForName(String name) {
        return getJson() == null ? null : getJson().getRegexUrlForName(name);
    }


    public static String getThumbnailForName(String name) {
        // The result is held in a local, so both the null test and the lookup use the same
        // instance.
        ConfigJson json = getJson();
        return json==null?null:json.getThumbnailForName(name) ;
    }

    // Data Channel
    public static String getPropertyStringFromChannelStyle(String channelProperties, String key) throws Exception {
        InputStream channelsProps = new ByteArrayInputStream(channelProperties.getBytes());
        NSDictionary rootStyle= (NSDictionary)PropertyListParser.parse(channelsProps);
        NSDictionary dictionaryChannelProps =(NSDictionary)rootStyle.get(ConfigManager.CHANNEL_STYLE);
        return dictionaryChannelProps.get(key).toString();
    }

    /**
     * Reads the key at the root level rather than under a nested dictionary, exactly as
     * getPropertyBooleanFromChannelProperties does.
     */
    public static boolean getPropertyBooleanFromChannelShowExternalDetail(String channelProperties, String key) throws Exception {
        NSNumber result;
        InputStream channelsProps = new ByteArrayInputStream(channelProperties.getBytes());
        NSDictionary dictionaryChannelProps = (NSDictionary)PropertyListParser.parse(channelsProps);
        result = (NSNumber)dictionaryChannelProps.get(key);
        return result.boolValue();
    }

    /**
     * Reads root["style"][key] through the literal "style", which equals CHANNEL_STYLE; the value
     * must be a plist number or boolean.
     */
    public static boolean getPropertyBooleanFromChannelStyle(String channelProperties, String key) throws Exception {
        NSNumber result;
        InputStream channelsProps = new ByteArrayInputStream(channelProperties.getBytes());
        NSDictionary dictionaryChannelProps = (NSDictionary)PropertyListParser.parse(channelsProps);
        NSDictionary rootStyle= (NSDictionary)dictionaryChannelProps.get("style");
        result = (NSNumber)rootStyle.get(key);
        return result.boolValue();
    }

    /**
     * Returns root["cell_type"][key] as a string.
     */
    public static String getPropertyStringFromChannelCellType(String channelProperties, String key) throws Exception {
        InputStream channelsProps = new ByteArrayInputStream(channelProperties.getBytes());
        NSDictionary rootStyle= (NSDictionary)PropertyListParser.parse(channelsProps);
        NSDictionary dictionaryChannelProps =(NSDictionary)rootStyle.get(ConfigManager.CHANNEL_CELL_TYPE);
        return dictionaryChannelProps.get(key).toString();
    }

    /**
     * Returns root["cell_type"][key] as a boolean.
     */
    public static boolean getPropertyBooleanFromChannelCellType(String channelProperties, String key) throws Exception {
        NSNumber result;
        InputStream channelsProps = new ByteArrayInputStream(channelProperties.getBytes());
        NSDictionary rootStyle= (NSDictionary)PropertyListParser.parse(channelsProps);
        NSDictionary dictionaryChannelProps =(NSDictionary)rootStyle.get(ConfigManager.CHANNEL_CELL_TYPE);
        result = (NSNumber)dictionaryChannelProps.get(key);
        return result.boolValue();
    }
    /**
     * Returns root["cell_type"][key] through intValue.
     */
    public static int getPropertyIntegerFromChannelCellType(String channelProperties, String key) throws Exception {
        NSNumber result;
        InputStream channelsProps = new ByteArrayInputStream(channelProperties.getBytes());
        NSDictionary rootStyle= (NSDictionary)PropertyListParser.parse(channelsProps);
        NSDictionary dictionaryChannelProps =(NSDictionary)rootStyle.get(ConfigManager.CHANNEL_CELL_TYPE);
        result = (NSNumber)dictionaryChannelProps.get(key);
        return result.intValue();
    }

    /**
     * Reads the key at the root of the parsed plist string.
     */
    public static String getPropertyStringFromChannelProperties(String channelProperties, String key) throws Exception {
        InputStream channelsProps = new ByteArrayInputStream(channelProperties.getBytes());
        NSDictionary dictionaryChannelProps = (NSDictionary)PropertyListParser.parse(channelsProps);
        return dictionaryChannelProps.get(key).toString();
    }

    /**
     * Reads the key at the root; the value must be a plist number or boolean.
     */
    public static boolean getPropertyBooleanFromChannelProperties(String channelProperties, String key) throws Exception {
        NSNumber result;
        InputStream channelsProps = new ByteArrayInputStream(channelProperties.getBytes());
        NSDictionary dictionaryChannelProps = (NSDictionary)PropertyListParser.parse(channelsProps);
        result = (NSNumber)dictionaryChannelProps.get(key);
        return result.boolValue();
    }
}
