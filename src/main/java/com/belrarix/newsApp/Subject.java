package com.belrarix.newsApp;

import java.util.Observer;

/**
 * Observadores de la aplicación (avisos de sincronización y borrado) y borrado de noticias antiguas.
 */
public interface Subject {

	void addObserver(Observer o);

	void removeObserver(Observer o);

	void notifyObserver(Observer o, Object arg);

	void startDelete(boolean showMessage);

	boolean readDeleteStatus();
}
