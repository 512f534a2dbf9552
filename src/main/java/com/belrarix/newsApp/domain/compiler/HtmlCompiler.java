/*
 * Reads a mustache template file as UTF-8 and renders it with the given values using the injected
 * compiler, turning any read failure into TemplateNotFoundException.
 */
package com.belrarix.newsApp.domain.compiler;

import com.samskivert.mustache.Mustache;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Rellena una plantilla mustache guardada en disco con los valores del mapa.
 */
public class HtmlCompiler {

    private final Mustache.Compiler mCompiler;

    HtmlCompiler(Mustache.Compiler compiler) {
        mCompiler = compiler;
    }

    public String compile(String fileName, Map<String, Object> values) throws TemplateNotFoundException {
        String template;
        try {
            template = FileUtils.readFileToString(new File(fileName), "UTF-8");
        } catch (IOException e) {
            throw new TemplateNotFoundException(fileName, e);
        }
        // The template text is compiled anew on every call; nothing is cached between renders.
        return mCompiler.compile(template).execute(values);
    }
}
