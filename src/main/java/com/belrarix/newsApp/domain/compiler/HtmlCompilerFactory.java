package com.belrarix.newsApp.domain.compiler;

import com.samskivert.mustache.Mustache;

public class HtmlCompilerFactory {

    /**
     * Los valores que faltan en el mapa y los textos vacíos se pintan vacíos y sus secciones
     * no se muestran.
     */
    public static HtmlCompiler make() {
        return new HtmlCompiler(Mustache.compiler().defaultValue("").emptyStringIsFalse(true));
    }
}
