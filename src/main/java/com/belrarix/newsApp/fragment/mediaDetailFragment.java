package com.belrarix.newsApp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;

import com.belrarix.newsApp.R;
import com.belrarix.newsApp.UIUtils.VideoView;
import com.belrarix.newsApp.activity.mediaDetailActivity;
import com.belrarix.newsApp.classes.MediaItem;
import com.belrarix.newsApp.provider.newsAppDBClasses;
import com.belrarix.newsApp.utils.Utils;

/**
 * Shows one media item, chosen by id, from MediaItemDB as a video or an image.
 */
public class mediaDetailFragment extends Fragment implements 
	LoaderManager.LoaderCallbacks<Cursor>, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {
	// Establece los parametros a introducir
	public interface initBundle{
		String ITEMID = "id";
	}

	private SimpleCursorAdapter mAdapter;

	private int mId;
	
	private MediaController	mController;
	private	VideoView mVideoView;
	private boolean seekAlreadyDone;

	// Índices de las columnas en el cursor
	interface cursorIndex{
		int id = 0;
		int link = 1;
		int type = 2;
	}
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// En caso de que el argumento y los datos del bundle sean nulos
		if(getArguments()==null && savedInstanceState==null)
		{
			// With neither arguments nor saved state, no loader is started and mAdapter stays
			// null. Only the loading indicator is hidden.
			mId=-1;
			// Si existe la pantalla
			if(getView()!=null)
			{
				// Busca el progressdialog
				View v = getView().findViewById(R.id.cargandoPB);
				// Si no es nulo lo quita
				if(v!=null)
					v.setVisibility(View.INVISIBLE);
			}
		}
		// Si el argumento no es nulo
		else
		{
			// Obtien los argumentos
			if(getArguments()!=null)
				mId = getArguments().getInt(initBundle.ITEMID);
			// En caso de que falle, saca los datos del bundle
			else if(savedInstanceState!=null)
				mId = savedInstanceState.getInt(initBundle.ITEMID);
			
			
			//This is the view where i will diplay everithing
			mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.media_detail_layout, null,
					new String[] { "link", "link" },
					new int[] { R.id.mediaVideoView, R.id.mediaImageView},
					0);
			mAdapter.setViewBinder(new MediaItemBinder());

			//Load data assinc
			getLoaderManager().initLoader(mId, null, this);
		}
		// establece la propiedad del fragmento
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Guarda el id para futuras reconstrucciones del fragmento
		super.onSaveInstanceState(outState);
		outState.putInt(initBundle.ITEMID, mId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Crea el layout donde se encuentra toda la info
		View v = inflater.inflate(R.layout.media_detail_fragment, container,false);

		// Asigna el listener de errores al video del layout detalle
		VideoView vv = (VideoView)v.findViewById(R.id.mediaVideoView);
		if (vv!=null){
			// Set when the view is created, before the binder attaches its own listeners.
			vv.setOnErrorListener(this);
		}
		
		return v;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		// Obtiene todos los elementos que pertenezcan a este id
		return new CursorLoader(getActivity(), newsAppDBClasses.MediaItemDB.CONTENT_URI,
				new String[] { "_id", "link", "type"},
				"_id=?",
				new String[]{String.valueOf(id)}, null);	
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		
		// Only exactly one row is bound. Zero or several rows just clear the adapter.
		if(data.getCount()==1)
		{
			if (data.moveToPosition(0)) {
				mAdapter.swapCursor(data);
				// Binds straight onto the fragment's root view, so the binder is called for both
				// the video view and the image view.
				mAdapter.bindView(getView(), getActivity(), data);
			} else {
				throw new IllegalStateException("couldn't move cursor to position " + 0);
			}	
		}
		else
		{
			mAdapter.swapCursor(null);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}

	private String getHTMLforImage(String url)
	{
		String background = getResources().getString(R.color.media_background);

		// A colour resource read as a string has the form "#AARRGGBB". substring(3) keeps
		// "RRGGBB", e.g. "#ff202020" gives "202020".
		String html = "<body bgcolor=\"#" + background.substring(3) + "\"><table style=\"height:100%;\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\" align=\"center\" bgcolor=#" + background.substring(3) + "><tr>"+
				"<td style=\"vertical-align:middle;\">"+
				"\t<img src=\"" +url + "\" width=\"700\"></td></tr></table></body>";
		
		return html;
	}
	
	private class MediaWebClient extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView follow navigations itself.
			return false;
		}

		// Cuando una página aparece
		@Override
		public void onPageFinished(WebView view, String url) {
			// Llama a quitar el progress bar
			onWebViewFinishLoading();
		}
	
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			//Remove loader dispite there is a error.
			onWebViewFinishLoading();
		}

	}

	// Clase que obtiene los datos en el view binder
	private class MediaItemBinder implements SimpleCursorAdapter.ViewBinder
	{
		// Cuando se establece el valor del view
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			boolean solved = false;

			// The type is read from column 2 whichever view is being bound. It decides which of
			// the two views shows content.
			int mediaType = cursor.getInt(cursorIndex.type);
			if(view.getId() == R.id.mediaVideoView){
				if (mediaType!=MediaItem.VIDEO) {
					view.setVisibility(View.GONE);
				} else {

					final String urlString = cursor.getString(columnIndex);

					try {

						mVideoView = (VideoView) view;
						mVideoView.setBackgroundColor(Color.TRANSPARENT);

						//Custom controls
						mController = new MediaController(getActivity());
						mController.setAnchorView(mVideoView);

						// Convert string to URI and set on VideoView.
						Uri video = Uri.parse(urlString);
						mVideoView.setMediaController(mController);
						mVideoView.setOnPreparedListener(mediaDetailFragment.this);
						mVideoView.setOnErrorListener(mediaDetailFragment.this);
						mVideoView.setVideoURI(video);
						mVideoView.requestFocus();
						// Playback starts here. onPrepared then seeks to 0, and the first seek
						// completion starts it once more.
						mVideoView.start();
						
					} catch (Exception e) {
						System.out.println("Video Play Error :" + e.toString());
					}
				}
				// Returns true even when nothing was loaded. SimpleCursorAdapter's default binding
				// accepts only TextView and ImageView, and would throw for these views.
				solved = true;
			} else if (view.getId() == R.id.mediaImageView) {
				if (mediaType==MediaItem.IMAGE) {
					
					String url = cursor.getString(columnIndex);
					WebView web = (WebView)view;
					web.setWebViewClient(new MediaWebClient());
					// Carga los webview
					web.loadDataWithBaseURL("",getHTMLforImage(url), "text/html", "utf-8", url);
					web.getSettings().setBuiltInZoomControls(true);
					web.getSettings().setLoadWithOverviewMode(true);
					web.getSettings().setUseWideViewPort(true);
					web.setBackgroundColor(getResources().getColor(R.color.media_background));
				}	
				solved = true;
			} 
			return solved;
		}
		
	}
	
	private void onWebViewFinishLoading()
	{
			// If we have view, remove loader
			if(getView()!=null)
			{
				View v = getView().findViewById(R.id.fragment_detail);
				if(v!=null)
					v.setVisibility(View.VISIBLE);
			}
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		// To force first frame to be visible.
		mVideoView.setOnSeekCompleteListener(this);
		// Seeking to 0 after prepare makes the first frame render. onSeekComplete then reveals the
		// detail layout.
		mVideoView.seekTo(0);

		// Reset on every prepare, so only the first seek completion afterwards restarts playback.
		// Later seeks only reveal the view.
		seekAlreadyDone = false;
	}
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Now we are sure that we have first frame shown
		//Remove loader
		if(getView()!=null) {
			View v = getView().findViewById(R.id.fragment_detail);
			if(v!=null)
				v.setVisibility(View.VISIBLE);
		}

		if (!seekAlreadyDone) {
			seekAlreadyDone = true;
			mVideoView.start();
		}

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		boolean solved = false;
		String mediaErrorString = null;

		// Only offline and server-died errors get a dialog and are reported as handled. Any other
		// error returns false.
		if (!Utils.isConnected()) {
			mediaErrorString = "No se tiene conexión a internet.";
		} else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
			mediaErrorString = "Error con la conexión al servidor.";
		}

		if (mediaErrorString != null) {
			new AlertDialog.Builder(getActivity())
					.setMessage(mediaErrorString)
					.setPositiveButton(android.R.string.VideoView_error_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Closes only a standalone detail activity. In the two-pane
									// layout the dialog just dismisses.
									if (getActivity() instanceof mediaDetailActivity) {
										getActivity().finish();
									}
								}
							})
					.setCancelable(false)
					.show();

			solved = true;
		}

		return solved;
	}

}
