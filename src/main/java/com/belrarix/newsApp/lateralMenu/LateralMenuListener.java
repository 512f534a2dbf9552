package com.belrarix.newsApp.lateralMenu;

/**
 * Avisos del menú lateral a su actividad.
 */
public interface LateralMenuListener {

	/**
	 * Se ha pulsado el elemento de la posición dada del modelo.
	 */
	void onLateralMenuItemClicked(int position, LateralMenuItem item);

	/**
	 * Han cambiado los canales activos de una sección (selector de canales): hay que rehacer el
	 * menú y su contenido.
	 */
	void onLateralMenuChanged();
}
