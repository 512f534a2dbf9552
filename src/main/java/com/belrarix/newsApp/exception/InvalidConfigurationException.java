package com.belrarix.newsApp.exception;

/**
 * Lanzada cuando falta una clave obligatoria en config.plist.
 */
public class InvalidConfigurationException extends RuntimeException {

	public InvalidConfigurationException(String type, String key) {
		super("Configuración inválida: falta la clave '" + key + "' en " + type);
	}
}
