package com.belrarix.newsApp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belrarix.newsApp.ConfigManager;
import com.belrarix.newsApp.classes.Channel;
import com.belrarix.newsApp.lateralMenu.LateralMenuModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gestiona la creación y actualización del viewpager
 * 
 */
public class NewsPagerAdapter extends FragmentStatePagerAdapter {
	ArrayList<Channel> channels;
	LateralMenuModel menuModel;

	Fragment currentPrimaryItem;
    int initialListPosition;
    int initialPrimaryPosition;

    /**
     * Maps page index to the index in the menu model, and pageIndexForAbsolute maps the reverse.
     * For example, with menu [channel A, header, web channel, channel B] and web channels skipped,
     * pages 0 and 1 map to menu indexes 0 and 3.
     */
    HashMap<Integer, Integer> absoluteChannelIndex = new HashMap<Integer, Integer>();
    HashMap<Integer, Integer> pageIndexForAbsolute = new HashMap<Integer, Integer>();
    
    int currentPrimaryItemPosition = -1;
    boolean  skipWebChannels = false;

    public NewsPagerAdapter(FragmentManager fm, LateralMenuModel menuModel) {
		super(fm);
        skipWebChannels = ConfigManager.getBoolean(ConfigManager.CONFIG_TYPE.OPTION, "swipe_news_skip_webchannels");

        // Si se necesita transformar el modelo de canales para gestionar los canales
        // no web o los canales favoritos, búsqueda que no se verán en un Pager se
        // hará aquí.
        channels = new ArrayList<Channel>();
        int pageIndex = 0;
        assert menuModel != null;
        for(int i=0; i<menuModel.size(); i++) {
            if (menuModel.get(i) instanceof Channel) {
                Channel ch = (Channel) menuModel.get(i);
                // Los canales web se omiten si así está configurado
                if (skipWebChannels) {
                    // Feed type 5 is a web channel. Non-channel menu entries never become pages.
                    if (ch.getFeedType() == Channel.CH_TYPE_WEBVIEW)
                        continue;
                }
                {
                    channels.add(ch);
                    absoluteChannelIndex.put(pageIndex, i);
                    pageIndexForAbsolute.put(i, pageIndex);
                    pageIndex++;
                }
            }
        }

        this.menuModel = menuModel;
	}

	@Override
	public int getCount() {
        return channels.size();
	}

	@Override
	public Fragment getItem(int position) {
		Channel ch = channels.get(position);
		Fragment fg = null;
		Bundle args = new Bundle();

        // Only the page set through setInitialListPosition receives a starting list position.
        // Other pages get none.
        if (position == initialPrimaryPosition) {
            args.putInt(NewsListFragment.initBundle.POSITION, initialListPosition);
        }
		// The channel id comes from _position, not from the page index.
		args.putInt(NewsListFragment.initBundle.CHANNEL, ch._position);
		args.putInt(NewsListFragment.initBundle.FEEDTYPE, ch.getFeedType());
		args.putString(NewsListFragment.initBundle.CHANNELNAME, ch.getName());
		args.putString(NewsListFragment.initBundle.CHANNELPROPERTIES, ch.getChannelProperties());
		args.putString(NewsListFragment.initBundle.SECTIONNAME, ch.getListName());

		switch (ch.getFeedType()) {
			// Web channels get a WebViewFragment with their URL instead of a news list.
			case Channel.CH_TYPE_WEBVIEW:{
				args.putString("web_url", ch.getUrl());
				fg = new WebViewFragment();
				break;
            }
			// Media channels get their grid; it reads the same "channelId" argument.
			case Channel.CH_TYPE_MEDIA:
				fg = new mediaListFragment();
				break;
			default:
				fg = NewsListFragment.newInstance(this);
				break;
		}

		fg.setArguments(args);
		return fg;
	}

    /**
     * Only affects the first selected primary item
     * @param primaryPosition The page the initial list position applies to
     * @param listItem The initial list position to be displayed
     */
    public void setInitialListPosition(int primaryPosition, int listItem) {
        this.initialListPosition = listItem;
        this.initialPrimaryPosition = primaryPosition;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Recorded so that NewsListFragment can tell whether it is the visible page.
        currentPrimaryItem = (Fragment) object;
        currentPrimaryItemPosition = position;
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getCurrentPrimaryItem() {
        return currentPrimaryItem;
    }

    /**
     * An unmapped position gives a null Integer, and unboxing it throws NullPointerException. The
     * same applies to the method below.
     */
    public int getAbsoluteIndexOfItemAt(int position) {return absoluteChannelIndex.get(position); }

    public int getPageIndexForAbsolutePosition(int position) {
        return pageIndexForAbsolute.get(position);
    }

}
