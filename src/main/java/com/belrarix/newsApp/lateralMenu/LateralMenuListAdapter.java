package com.belrarix.newsApp.lateralMenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrarix.newsApp.R;
import com.belrarix.newsApp.utils.DrawableUtils;
import com.belrarix.newsApp.utils.ResourcesUtils;

/**
 * Elemento central de la administracion de los datos mostrados por la
 * lista y el menu lateral mediante un patrón Adapter.
 * @see android.widget.ListAdapter
 * @see android.widget.BaseAdapter
 */
public abstract class LateralMenuListAdapter extends BaseAdapter {
	
	/**
	 * Enumeración con los tipos de vista personalizada
	 * del menu lateral.
	 */
	private enum ROW_TYPES {HEADER, ITEM, CUSTOM}
	
	/**
	 * Contexto empleado para crear y configurar las vistas
	 * de los elementos del menu lateral.
	 */
	Context mContext;
	
	/**
	 * Modelo de datos del menu lateral.
	 * 
	 * Proporciona información sobre el tipo de elemento de la 
	 * lista en cada posición como su agrupación y vista.
	 * @see LateralMenuModel
	 */
	private final LateralMenuModel mModelData;
	
	
	/**
	 * Identificador de color 
	 * para el fondo de las cabeceras de secciones
	 */
	private int DRAWABLE_HEADER = R.color.lateral_menu_list_header_bg_color;

	/**
	 * Identificador de color 
	 * para el fondo de los elementos de las seccciones
	 */
	private int DRAWABLE_ITEM = R.color.lateral_menu_list_item_bg_selector;
	/**
	 * Identificador de color 
	 * para el divisor de los elementos desactivados
	 */
	private int DRAWABLE_DIVIDER = R.color.lateral_menu_list_item_divider_color_off;
	/**
	 * Identificador de color 
	 * para el divisor de los elementos seleccionados
	 */
	private int DRAWABLE_DIVIDER_SELECTED = R.color.lateral_menu_list_item_divider_color_on;
	
	/**
	 * Identificador de color 
	 * para el divisor superior de los elementos seleccionados
	 */
	private int DRAWABLE_DIVIDER_SELECTED_TOP = R.color.lateral_menu_list_item_divider_color_on_top;

	/**
	 * Holder of the last unselected item bound. It is assigned on every unselected bind and never
	 * cleared, so being non-null only means such a bind has happened at least once.
	 */
	private RowViewHolder mPrevDivider;
	
	/**
	 * Constructor de la clase que inicializa sus atributos.
	 * @param context
	 * Contexto de actividad.
	 * @param modelData
	 * Modelo de datos de la propia lista y el menu lateral.
	 */
	public LateralMenuListAdapter(Context context, LateralMenuModel modelData) {
		mContext = context;
		mModelData = modelData;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return mModelData.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return mModelData.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever rows are inserted or removed; hasStableIds
		// therefore returns false.
		return position;
	}
	
	/**
	 * Implementación del método que obtiene el tipo
	 * de vista en la posición determinada de la lista.
	 * 
	 * @return Entero con el número asignado en la enumeración
	 * 				al tipo de la vista.
	 * 
	 * @see com.belrarix.newsApp.lateralMenu.LateralMenuListAdapter.ROW_TYPES
	 * 
	 */
	@Override
	public int getItemViewType(int position) {
		// The ordinal serves as the view type, so it must stay in [0, getViewTypeCount()), here 0
		// to 2. Adding an enum constant updates both.
		return getItemViewEnumType(position).ordinal();

	}
	
	/**
	 * Obtiene el tipo del objeto de vista incluida en la posición
	 * determinada de la lista como valor de la enumeración.
	 * 
	 * @param position Posicion en la lista del objeto.
	 * @return El tipo del objeto e vista como valor de la
	 * enumeración.
	 * @see com.belrarix.newsApp.lateralMenu.LateralMenuListAdapter.ROW_TYPES
	 */
	private ROW_TYPES getItemViewEnumType(int position) {
		// CUSTOM is checked first, so a View entry is never treated as a header even when the
		// model marks that position as one.
		if (mModelData.get(position) instanceof View) {
			return ROW_TYPES.CUSTOM;
		}
		else {
			if (mModelData.isHeader(position)) {
				return ROW_TYPES.HEADER;
			} else {
				return ROW_TYPES.ITEM;
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		return ROW_TYPES.values().length;
	}
	

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		View view = rowView;
		// Turns the ordinal back into the enum. This only works while getItemViewType returns the
		// ordinal unchanged.
		ROW_TYPES type = ROW_TYPES.values()[getItemViewType(position)];

		// Views are built only when the list has nothing to recycle, except custom rows, which
		// always take their own view. ListView recycles only views of the same getItemViewType, so
		// the tag read below is always the holder type matching this row.
		if (rowView == null || type == ROW_TYPES.CUSTOM) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			switch (type) {
				case HEADER:
					// With a null parent, the root's layout params from the XML are not applied,
					// and the ListView gives the row its own.
					view = vi.inflate(R.layout.lateral_menu_list_header, null);
					final HeaderViewHolder holder = new HeaderViewHolder();
					holder.title = (TextView) view.findViewById(R.id.menu_lateral_list_item_title);
					holder.iconButton = (ImageButton) view.findViewById(R.id.menu_lateral_list_item_edit_button);
					holder.iconButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The position is read when the click happens, not when the view is
							// created, because a recycled header view serves other positions; the
							// bind step refreshes listPosition each time.
							int pos = holder.listPosition;
							onHeaderEditButtonClicked(pos, (LateralMenuItemList) getItem(pos));
						}
					});
					holder.divider = view.findViewById(R.id.header_divider);
					view.setTag(holder);
					break;
				case CUSTOM:
					// A View stored in the model is shown as it is, with no holder tag, and the
					// second switch leaves it untouched.
					view = (View)mModelData.get(position);
					break;
				case ITEM:
					view = vi.inflate(R.layout.lateral_menu_list_item, null);
					final RowViewHolder rh = new RowViewHolder();
					rh.rowContainer = (LinearLayout) view.findViewById(R.id.rowContainer);
					rh.rightImage = (ImageView) view.findViewById(R.id.lateral_menu_list_item_right_image);
					rh.title = (TextView) view.findViewById(R.id.menu_lateral_list_item_title);
					rh.divider = view.findViewById(R.id.row_divider);
					view.setTag(rh);
					break;
				default: break;
			}
		}
		
		switch (type) {
			case HEADER:
				// Header positions must hold LateralMenuItemList objects and item positions
				// LateralMenuItem objects, or these casts throw ClassCastException.
				LateralMenuItemList headerItem = (LateralMenuItemList)getItem(position);
				HeaderViewHolder holder = (HeaderViewHolder)view.getTag();
				holder.title.setText(headerItem.getName());
				holder.iconButton.setContentDescription(mContext.getString(R.string.ac_config_section, headerItem.getName()));
				// GONE, not INVISIBLE, so a non-editable header gives the button's space back to
				// the title.
				holder.iconButton.setVisibility(headerItem.isEditable() ? View.VISIBLE : View.GONE);
				// Must be updated on every bind, or the edit button of a recycled header would
				// report the section it showed before.
				holder.listPosition = position;
				// Background precedence: the item's drawable name, then the item's colour string,
				// then the general side-menu drawable, then the default header colour.
				// Color.parseColor throws IllegalArgumentException for a malformed colour string.
				if(headerItem.getHeaderBackgroundDrawable() != null && !headerItem.getHeaderBackgroundDrawable().isEmpty()) {
					view.setBackgroundResource(com.belrarix.newsApp.utils.ResourcesUtils.getResourceId(mContext, headerItem.getHeaderBackgroundDrawable()));
				}else if(headerItem.getHeaderBackgroundColor() != null && !headerItem.getHeaderBackgroundColor().isEmpty()){
					view.setBackgroundColor(Color.parseColor(headerItem.getHeaderBackgroundColor()));
				} else if (LateralMenuItemList.sideMenuGeneralBgDrawable != null && !LateralMenuItemList.sideMenuGeneralBgDrawable.isEmpty()){
					view.setBackgroundResource(ResourcesUtils.getResourceId(mContext, LateralMenuItemList.sideMenuGeneralBgDrawable));
				}else {
					view.setBackgroundResource(DRAWABLE_HEADER);
				}
				// Same precedence as the background, but with no default resource at the end. When
				// none of the three is set, this bind does not set the divider's background.
				if(headerItem.getHeaderDividerDrawable() != null && !headerItem.getHeaderDividerDrawable().isEmpty()) {
					holder.divider.setBackgroundResource(com.belrarix.newsApp.utils.ResourcesUtils.getResourceId(mContext, headerItem.getHeaderDividerDrawable()));
				}else if(headerItem.getHeaderDividerColor() != null && !headerItem.getHeaderDividerColor().isEmpty()){
					holder.divider.setBackgroundColor(Color.parseColor(headerItem.getHeaderDividerColor()));
				} else if (LateralMenuItemList.sideMenuGeneralDividerDrawable != null && !LateralMenuItemList.sideMenuGeneralDividerDrawable.isEmpty()){
					holder.divider.setBackgroundResource(ResourcesUtils.getResourceId(mContext, LateralMenuItemList.sideMenuGeneralDividerDrawable));
				}
				if(headerItem.getHeaderLabelColor() != null && !headerItem.getHeaderLabelColor().isEmpty()) {
					holder.title.setTextColor(Color.parseColor(headerItem.getHeaderLabelColor()));
				} else {
					holder.title.setTextColor(mContext.getResources().getColor(R.color.lateral_menu_list_header_label_color));
				}
				break;
			case ITEM:				
				LateralMenuItem rowItem = (LateralMenuItem) getItem(position);
				boolean isNextRowSelected;
				RowViewHolder rh = (RowViewHolder)view.getTag();
				rh.title.setText(rowItem.getName());
				rh.title.setContentDescription(mContext.getString(R.string.ac_open_channel, rowItem.getName()));
				int marginLeft;
				if(rowItem.isNameIndented()) {
					// getDimension returns pixels as a float, and the cast truncates. For example,
					// 16.5dp at density 1.5 is 24.75 px, which becomes 24.
					marginLeft = (int) mContext.getResources().getDimension(R.dimen.lateral_menu_item_text_padding_indented);
				}
				else {
					marginLeft = (int) mContext.getResources().getDimension(R.dimen.lateral_menu_item_text_padding_normal);					
				}
				// Only the left padding changes. Top, right and bottom keep the layout's values.
				rh.title.setPadding(marginLeft, rh.title.getPaddingTop(), rh.title.getPaddingRight(), rh.title.getPaddingBottom());
					
				if(rowItem.isSelected()) {
					// A value of 0 for the other three sides means no drawable there.
					rh.title.setCompoundDrawablesWithIntrinsicBounds(rowItem.getOnDrawableLeftId(mContext), 0, 0, 0);
					rh.rightImage.setImageResource(rowItem.getOnDrawableRightId(mContext));
										
					if(rowItem.getBgDrawableOn() != null && !rowItem.getBgDrawableOn().isEmpty()) {
						rh.rowContainer.setBackgroundResource(rowItem.getBgDrawableOnId(mContext));
					}else if(rowItem.getBgColorOn() != null && !rowItem.getBgColorOn().isEmpty()){
						rh.rowContainer.setBackgroundColor(Color.parseColor(rowItem.getBgColorOn()));
					}else if(LateralMenuItem.sideMenuGeneralBgDrawableOn != null && !LateralMenuItem.sideMenuGeneralBgDrawableOn.isEmpty()){
						rh.rowContainer.setBackgroundResource(ResourcesUtils.getResourceId(mContext, LateralMenuItem.sideMenuGeneralBgDrawableOn));
					}else{
						rh.rowContainer.setBackgroundColor(mContext.getResources().getColor(R.color.lateral_menu_list_item_bg_color_on));					
					}
					if(rowItem.getLabelColorOn() != null && !rowItem.getLabelColorOn().isEmpty()){
						rh.title.setTextColor(Color.parseColor(rowItem.getLabelColorOn()));
					}else{
						rh.title.setTextColor(mContext.getResources().getColor(R.color.lateral_menu_list_item_label_color_on));					
					}
					// A selected row takes the "on top" divider only when an unselected item has
					// been bound at least once and the row just above is also an item; otherwise,
					// as after a header or custom view, it takes the plain "on" divider.
					if(mPrevDivider != null && getItem(position - 1) instanceof LateralMenuItem){
						if(rowItem.getDividerDrawableOnTop() != null && !rowItem.getDividerDrawableOnTop().isEmpty()) {
							rh.divider.setBackgroundResource(rowItem.getDividerDrawableOnTopId(mContext));
						}else if(rowItem.getDividerColorOnTop() != null && !rowItem.getDividerColorOnTop().isEmpty()){
							rh.divider.setBackgroundColor(Color.parseColor(rowItem.getDividerColorOnTop()));
						}else if(LateralMenuItem.sideMenuGeneralDividerDrawableOnTop != null && !LateralMenuItem.sideMenuGeneralDividerDrawableOnTop.isEmpty()){
							rh.divider.setBackgroundResource(ResourcesUtils.getResourceId(mContext, LateralMenuItem.sideMenuGeneralDividerDrawableOnTop));
						}else{
							rh.divider.setBackgroundColor(mContext.getResources().getColor(DRAWABLE_DIVIDER_SELECTED_TOP));									
						}
					}else{
						if(rowItem.getDividerDrawableOn() != null && !rowItem.getDividerDrawableOn().isEmpty()) {
							rh.divider.setBackgroundResource(rowItem.getDividerDrawableOnId(mContext));
						}else if(rowItem.getDividerColorOn() != null && !rowItem.getDividerColorOn().isEmpty()){
							rh.divider.setBackgroundColor(Color.parseColor(rowItem.getDividerColorOn()));
						}else if(LateralMenuItem.sideMenuGeneralDividerDrawableOn != null && !LateralMenuItem.sideMenuGeneralDividerDrawableOn.isEmpty()){
							rh.divider.setBackgroundResource(ResourcesUtils.getResourceId(mContext, LateralMenuItem.sideMenuGeneralDividerDrawableOn));
						}else{
							rh.divider.setBackgroundColor(mContext.getResources().getColor(DRAWABLE_DIVIDER_SELECTED));																							
						}
					}					
				}
				else {
					rh.title.setCompoundDrawablesWithIntrinsicBounds(rowItem.getOffDrawableLeftId(mContext), 0, 0, 0);
					rh.rightImage.setImageResource(rowItem.getOffDrawableRightId(mContext));
					
					if(rowItem.getBgDrawableOff() != null && !rowItem.getBgDrawableOff().isEmpty()) {
						rh.rowContainer.setBackgroundResource(rowItem.getBgDrawableOffId(mContext));
					}else{
						// An unselected row with either colour given gets a selector built from
						// both colours. The missing one is taken from the colour resources.
						if ((rowItem.getBgColorOff() != null && !rowItem.getBgColorOff().isEmpty())
							|| (rowItem.getBgColorOn()  != null && !rowItem.getBgColorOn().isEmpty()))
						{
							String off, on;
							if (rowItem.getBgColorOff() != null && !rowItem.getBgColorOff().isEmpty())
								off = rowItem.getBgColorOff();
							else
								off = "#" + Integer.toHexString(mContext.getResources().getColor(R.color.lateral_menu_list_item_bg_color_off));		
							if (rowItem.getBgColorOn() != null && !rowItem.getBgColorOn().isEmpty())
								on = rowItem.getBgColorOn();
							else
								on = "#" + Integer.toHexString(mContext.getResources().getColor(R.color.lateral_menu_list_item_bg_color_on));		
							
							// The off colour goes first, and the on colour fills both remaining
							// slots.
							Drawable finalDrawable = DrawableUtils.buildSelectorWithColorStrings(mContext, off, on, on);
							rh.rowContainer.setBackgroundDrawable(finalDrawable);
						}
						else if(LateralMenuItem.sideMenuGeneralBgDrawableOff != null && !LateralMenuItem.sideMenuGeneralBgDrawableOff.isEmpty()){
							rh.rowContainer.setBackgroundResource(ResourcesUtils.getResourceId(mContext, LateralMenuItem.sideMenuGeneralBgDrawableOff));
						}else{
							// With no row colours and no general drawable, a selector is still
							// built, using only the resource colours.
							String off = "#" + Integer.toHexString(mContext.getResources().getColor(R.color.lateral_menu_list_item_bg_color_off));		
							String on = "#" + Integer.toHexString(mContext.getResources().getColor(R.color.lateral_menu_list_item_bg_color_on));		

							Drawable offDrawable = DrawableUtils.buildSelectorWithColorStrings(mContext, off, on, on);
							rh.rowContainer.setBackgroundDrawable(offDrawable);
						}
					}
					
					// When only the off label colour is given, a plain colour is used. When
					// neither is given, a state list is built from the off and on resources.
					if(rowItem.getLabelColorOff() != null && !rowItem.getLabelColorOff().isEmpty()){
						if(rowItem.getLabelColorOn() != null && !rowItem.getLabelColorOn().isEmpty())								
						{
							ColorStateList colorStates = DrawableUtils.buildColorStateListFromStrings(rowItem.getLabelColorOff(), rowItem.getLabelColorOn());
							rh.title.setTextColor(colorStates);
						}
						else
							rh.title.setTextColor(Color.parseColor(rowItem.getLabelColorOff()));
					}
					else {
						ColorStateList colorStates = DrawableUtils.buildColorStateListFromResources(mContext, R.color.lateral_menu_list_item_label_color_off, R.color.lateral_menu_list_item_label_color_on);
						rh.title.setTextColor(colorStates);
					}		

					// Look-ahead: an unselected row directly above a selected item paints its
					// divider with the "on" colours, so the divider just above a selected row
					// matches it. The bound check covers the last row, and the type check keeps
					// headers and custom views out of the LateralMenuItem cast.
					if((position + 1) < getCount() && getItemViewEnumType(position + 1) == ROW_TYPES.ITEM) {
						isNextRowSelected = ((LateralMenuItem) getItem(position + 1)).isSelected();					
					} else {
						isNextRowSelected = false;
					}
					if(isNextRowSelected){
						if(rowItem.getDividerDrawableOn() != null && !rowItem.getDividerDrawableOn().isEmpty()) {
							rh.divider.setBackgroundResource(rowItem.getDividerDrawableOnId(mContext));
						}else if(rowItem.getDividerColorOn() != null && !rowItem.getDividerColorOn().isEmpty()){
							rh.divider.setBackgroundColor(Color.parseColor(rowItem.getDividerColorOn()));
						}else if(LateralMenuItem.sideMenuGeneralDividerDrawableOn != null && !LateralMenuItem.sideMenuGeneralDividerDrawableOn.isEmpty()){
							rh.divider.setBackgroundResource(ResourcesUtils.getResourceId(mContext, LateralMenuItem.sideMenuGeneralDividerDrawableOn));
						}else{
							rh.divider.setBackgroundColor(mContext.getResources().getColor(DRAWABLE_DIVIDER_SELECTED));			
						}
					}
					else
					{
						if(rowItem.getDividerDrawableOff() != null && !rowItem.getDividerDrawableOff().isEmpty()) {
							rh.divider.setBackgroundResource(rowItem.getDividerDrawableOffId(mContext));
						}else if(rowItem.getDividerColorOff() != null && !rowItem.getDividerColorOff().isEmpty()){
							rh.divider.setBackgroundColor(Color.parseColor(rowItem.getDividerColorOff()));
						}else if(LateralMenuItem.sideMenuGeneralDividerDrawableOff != null && !LateralMenuItem.sideMenuGeneralDividerDrawableOff.isEmpty()){
							rh.divider.setBackgroundResource(ResourcesUtils.getResourceId(mContext, LateralMenuItem.sideMenuGeneralDividerDrawableOff));
						}else{
							rh.divider.setBackgroundColor(mContext.getResources().getColor(DRAWABLE_DIVIDER));					
						}
						
					}
					// Only unselected rows set visibility here. The selected branch leaves the
					// divider's visibility as the recycled view had it.
					rh.divider.setVisibility(View.VISIBLE);
					// Recorded here so that the selected-row branch can tell that an unselected
					// item has already been bound.
					mPrevDivider = rh;
				}
				break;

			default: break;
		}

		return view;
	}

	/**
	 * Evento que se dispara al presionar el botón de edición
	 * de la cabecera de la sección de la posición 
	 * determinada.
	 * 
	 * @param position Posición de la sección.
	 * @param item El item de la sección.
	 */
	public abstract void onHeaderEditButtonClicked(int position, LateralMenuItemList item);
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#isEmpty()
	 */
	public boolean isEmpty() {
		// Reads the model directly, so it matches getCount.
		return (mModelData.size() == 0);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#registerDataSetObserver(android.database.DataSetObserver)
	 */
	public void registerDataSetObserver(DataSetObserver observer) {}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#unregisterDataSetObserver(android.database.DataSetObserver)
	 */
	public void unregisterDataSetObserver(DataSetObserver observer) {}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#areAllItemsEnabled()
	 */
	public boolean areAllItemsEnabled() { return false; }

	/* (non-Javadoc)
	 * @see android.widget.Adapter#isEnabled(int)
	 */
	public boolean isEnabled(int position) { 
		// Only ITEM rows are enabled. Headers and custom views cannot be selected or clicked,
		// which is consistent with areAllItemsEnabled returning false.
		return getItemViewEnumType(position) == ROW_TYPES.ITEM; 
	}

	/**
	 * Clase con los datos y la referencia a la vista 
	 * de una cabecera de sección.
	 * 
	 * A cada objeto de la lista lo acompaña su vista en 
	 * su View.Tag correspondiente dentro de un objeto
	 * de esta clase evitando recrear la vista en cada
	 * llamada.
	 * 
	 * @see android.widget.ListAdapter
	 * @see android.widget.ArrayAdapter
	 * @see android.widget.BaseAdapter
	 */
	public static class HeaderViewHolder {

		/**
		 * Titulo de la cabecera.
		 * TextView incluido en el Layout de la cabecera.
		 */
		public TextView title;
		
		/**
		 * Botón de edición incluido en el Layout de 
		 * la cabecera.
		 */
		public ImageButton iconButton;
		
		/**
		 * Línea divisora de la sección.
		 */
		public View divider;
		
		/**
		 * Posición de la sección en la propia lista.
		 */
		public int listPosition;		
	}

	/**
	 * Clase con los datos y la referencia a la vista 
	 * de un elemento.
	 * 
	 * A cada objeto de la lista lo acompaña su vista en 
	 * su View.Tag correspondiente dentro de un objeto
	 * de esta clase evitando recrear la vista en cada
	 * llamada.
	 * 
	 * @see android.widget.ListAdapter
	 * @see android.widget.ArrayAdapter
	 * @see android.widget.BaseAdapter
	 */
	public static class RowViewHolder {
		
		/**
		 * Titulo del elemento.
		 * TextView incluido en el Layout del elemento.
		 */
		public TextView title;
		
		/**
		 * Imagen del elemento.
		 * ImageView incluido en el Layout del elemento.
		 */
		public ImageView rightImage;
		
		/**
		 * Línea divisora del elemento.
		 */
		public View divider;
		
		/**
		 * Contenedor de la fila del elemento.
		 */
		public LinearLayout rowContainer;		
	}
}
