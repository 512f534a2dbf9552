/*
 * Checked exception carrying the unreadable template's file name and the underlying cause.
 */
package com.belrarix.newsApp.domain.compiler;

public class TemplateNotFoundException extends Exception {

    public TemplateNotFoundException(String fileName, Throwable cause) {
        super("No se puede leer la plantilla " + fileName, cause);
    }
}
