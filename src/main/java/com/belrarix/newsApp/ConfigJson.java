package com.belrarix.newsApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Configuración de vídeo: res/raw/video (por defecto) con el config.json descargado por encima.
 * Cada proveedor (p. ej. "youtube") tiene "regex" (en el HTML de la noticia, grupo 1 = id del vídeo),
 * "regex_url" (en la URL de un vídeo, grupo 1 = id) y "thumbnail" (URL de la miniatura con [videoId]).
 */
public class ConfigJson {

    private final JSONObject mJson;

    private ConfigJson(JSONObject json) {
        mJson = json;
    }

    public static ConfigJson init(String extendJson, String defaultJson) throws JSONException {
        JSONObject json = defaultJson == null ? new JSONObject() : new JSONObject(defaultJson);
        if (extendJson != null) merge(json, new JSONObject(extendJson));
        return new ConfigJson(json);
    }

    // Copia las claves de extend sobre base, entrando en los objetos que estén en los dos
    private static void merge(JSONObject base, JSONObject extend) throws JSONException {
        Iterator<String> keys = extend.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = extend.get(key);
            if (value instanceof JSONObject && base.opt(key) instanceof JSONObject) {
                merge(base.getJSONObject(key), (JSONObject) value);
            } else {
                base.put(key, value);
            }
        }
    }

    private String getValue(String name, String key) {
        JSONObject entry = mJson.optJSONObject(name);
        return entry == null ? null : entry.optString(key, null);
    }

    public String getRegexForName(String name) {
        return getValue(name, "regex");
    }

    public String getRegexUrlForName(String name) {
        return getValue(name, "regex_url");
    }

    public String getThumbnailForName(String name) {
        return getValue(name, "thumbnail");
    }
}
