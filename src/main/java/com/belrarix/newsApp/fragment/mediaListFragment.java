package com.belrarix.newsApp.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belrarix.newsApp.R;
import com.belrarix.newsApp.activity.NewsAppActivity;
import com.belrarix.newsApp.activity.mediaDetailActivity;
import com.belrarix.newsApp.classes.MediaItem;
import com.belrarix.newsApp.provider.newsAppDBClasses;

import java.util.Observable;
import java.util.Observer;

/**
 * Grid of the media items of one channel. A tap opens the detail in the side pane when the layout
 * has one, otherwise in mediaDetailActivity.
 */
public class mediaListFragment extends Fragment implements
	LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, Observer {
	// Define todos los parámetros iniciales
	public interface initBundle{
		String CHANNEL = "channelId";
		String POSITION = "position";
	}

	private int mChannel;	//Es el id ( y pos ) del feed;
	private int mPosition;	//La posición del id en el array para recuperarlo
	
	private GridView mGridView;
	private SimpleCursorAdapter mAdapter;
	
	//Detail must be shown once data is loaded
	private boolean mNeedDisplay;
	// Carga en un array las posible noticias a leer
	private int[] mItemsId;	//List of id in the feed in correct order this need us because the we display with grid that has parsisted data

	// Valores iniciales del canal y la posición
	public mediaListFragment() {
		mChannel = -1;
		mPosition=0;
	}

	@Override	//When whe are created load data from db
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mNeedDisplay=false;
		
		//Obtengo el id del feed
		if(getArguments()!=null)
		{
			mChannel = getArguments().getInt(initBundle.CHANNEL);
			
		}

		 mAdapter = new SimpleCursorAdapter(	this.getActivity(),
				 R.layout.media_list_item,
				 null,
				 new String[] {"image", "type" },
					new int[] { R.id.image, R.id.mediaTypeImage },
					0);

			mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
				
				@Override
				public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
					boolean bound = false;
					switch (view.getId()) {
						case R.id.image:
							((ImageView)view).setImageResource(R.drawable.default_media_img);
							view.setTag(R.id.image, cursor.getString(columnIndex));

							// Application context, so the Glide request is bound to the
							// application lifecycle, not the activity's.
							Context context = mediaListFragment.this.getActivity().getApplicationContext();

							Glide.with(context)
									.load(cursor.getString(columnIndex)).asBitmap()
									.diskCacheStrategy(DiskCacheStrategy.ALL)
									.placeholder(R.drawable.news_list_img_default_featured)
									.error(R.drawable.news_list_img_default_featured)
									.into((ImageView) view);

							bound = true;
							break;
						case R.id.mediaTypeImage:
							int type = cursor.getInt(columnIndex);
							if (type==MediaItem.IMAGE)
								((ImageView)view).setImageResource(R.drawable.media_type_image);
							else if (type==MediaItem.VIDEO)
								((ImageView)view).setImageResource(R.drawable.media_type_video);
							// Reports the view as bound even for types other than image or video.
							bound = true;
							break;
					} // switch

					return bound;
				}

			}); // setViewBinder

			setHasOptionsMenu(true);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Obtiene la activity del padre
		FragmentActivity act = getActivity();
		// En caso de que el activity sea una newsAppActivity
		if(act instanceof NewsAppActivity)
		{
			// Registers only when hosted in NewsAppActivity and it provides an observable.
			Observable obs = ((NewsAppActivity)act).getObservable();
			if(obs!=null)
				obs.addObserver(this);
		}
		
	}
	
	
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() instanceof NewsAppActivity && ((NewsAppActivity)getActivity()).getObservable() != null)
			((NewsAppActivity)getActivity()).getObservable().deleteObserver(this);
	}
	
	@Override	//Cuando se crea el view con los datos
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.media_layout, container,false);
		
		//Get grid view
		mGridView = (GridView)v.findViewById(R.id.gridView1);
		//Add adapter
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		//Init load data
		getLoaderManager().initLoader(mChannel, null, this);
		
		return v;
	}

	
	// Query to load data from db
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle data) {
		
		// Load all news from same channel
		return new CursorLoader(getActivity(), newsAppDBClasses.MediaItemDB.CONTENT_URI,
					new String[] { "_id", "link", "image", "type"},
					"channel=?",
					new String[]{String.valueOf(id)},
					"orderNum asc, pubdate desc");	
	}


	@Override	//Data was loaded
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		
		// Ids in cursor order, rebuilt on every load, so a grid position maps to an item id. An
		// empty cursor gives an empty array.
		mItemsId = new int[data.getCount()];
		if(data.moveToFirst())
		{
			int i=0;
			do
			{
				// Column 0 is _id in the projection below.
				mItemsId[i++] = data.getInt(0);
			} while(data.moveToNext());
			
			// Return to first
			data.moveToFirst();
		}
		
		mAdapter.swapCursor(data);
		
		//Si por lo que sea estrenamos en modo tablet no mostramos nada asi que lo mostramos
		if(getActivity()!=null && getActivity().findViewById(R.id.detailFragmentLayout)!=null)
		{
			// mNeedDisplay is set only by displayDetail when it ran before any data had loaded.
			if(mNeedDisplay)
			{
				// Posted to the main looper because FragmentManager rejects committing a
				// transaction from inside onLoadFinished.
				final Handler h = new Handler(Looper.getMainLooper());
				h.post(new Runnable() {
					
					@Override
					public void run() {
						displayDetail();
					}
							
				});
			}	
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		mAdapter.swapCursor(null);
	}

	@Override	//Cuando se es pulsado un objeto
	public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
		
		if(getActivity()!=null)
		{
			if(getActivity().findViewById(R.id.detailFragmentLayout)!=null)	//In teblet mode visible immapreat
			{
				mediaDetailFragment f = new mediaDetailFragment();
				
				// Supply index input as an argument.
				Bundle args = new Bundle();
				// pos indexes mItemsId, so a tap relies on the ids of the current load.
				args.putInt(mediaDetailFragment.initBundle.ITEMID, mItemsId[pos]);
				f.setArguments(args);

				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

				// If to add or replace
				if(fragmentManager.findFragmentById(R.id.detailFragmentLayout)!=null)
					fragmentTransaction.replace(R.id.detailFragmentLayout, f);
				else
					fragmentTransaction.add(R.id.detailFragmentLayout, f);
				
				fragmentTransaction.commit();
			}
			else	//In a phone diplay in diferente activity
			{
				Intent intent = new Intent(getActivity().getApplicationContext(),mediaDetailActivity.class);
				intent.putExtra(mediaDetailFragment.initBundle.ITEMID, mItemsId[pos]);
				// start the activity
				startActivity(intent);
			}
		}
		
	}
	
	private void requery(){
		getLoaderManager().restartLoader(mChannel, null, this);
	}
	
	@Override
	public void update(Observable observable, Object data) {
	}

	// Diciendo que puede muestra el layout detalle
	private void displayDetail() {
		
		if(getActivity() != null && getActivity().findViewById(R.id.detailFragmentLayout)!=null)
		{
			if(mItemsId==null)
				mNeedDisplay=true;
			else
			{
				mediaDetailFragment f = new mediaDetailFragment();

				// An empty list still shows a detail fragment, but with no arguments, so it
				// displays its empty state.
				if(mItemsId.length==0)
					mPosition = 0;
				else
				{
					// Clamps to the last item, e.g. with 5 items a stored position 7 becomes 4.
					if(mPosition>=mItemsId.length)
						mPosition=mItemsId.length-1;
					
					// Supply index input as an argument.
					Bundle args = new Bundle();
					args.putInt(mediaDetailFragment.initBundle.ITEMID, mItemsId[mPosition]);
					f.setArguments(args);
				}

				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				
				if(fragmentManager.findFragmentById(R.id.detailFragmentLayout)!=null)
					fragmentTransaction.replace(R.id.detailFragmentLayout, f);
				else
					fragmentTransaction.add(R.id.detailFragmentLayout, f);
				
				fragmentTransaction.commit();
			}
		}
	}

}
