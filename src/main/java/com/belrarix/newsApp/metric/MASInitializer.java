/*
 * Sets up the metrics client when the app starts. It reads the API key from ConfigManager options,
 * initializes the client, then installs the event filter and an exception handler on the client
 * instance. If a non-empty push sender id is configured, it also registers for push notifications
 * that open NewsAppActivity. init must run first, since the other methods use the instance created
 * by MASClient.init; initDebugger is separate and is not called from init.
 */
package com.belrarix.newsApp.metric;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.belrarix.newsApp.ConfigManager;
import com.belrarix.newsApp.R;
import com.belrarix.newsApp.activity.NewsAppActivity;
import com.protecmobile.mas.android.library.v3.IMASClient;
import com.protecmobile.mas.android.library.v3.MASClient;
import com.protecmobile.mas.android.library.v3.debugger.IMASDebugger;
import com.protecmobile.mas.android.library.v3.debugger.MASDebugger;
import com.protecmobile.mas.android.library.v3.filter.IMASFilter;
import com.protecmobile.mas.android.library.v3.filter.MASFilter;
import com.protecmobile.mas.android.library.v3.filter.rule.MASRuleInt;
import com.protecmobile.mas.android.library.v3.filter.rule.MASRuleString;

public class MASInitializer {

	public static void init(Application rssApp)	{
		
		String apiKey = ConfigManager.getString(ConfigManager.CONFIG_TYPE.OPTION, "MASApiKey");
		MASClient.init(rssApp, apiKey, false, false, true);
		
		initFilter();
		initExceptionHandler();
		
		String senderId = ConfigManager.getString(ConfigManager.CONFIG_TYPE.OPTION, "Push Sender Id");
		
		if (senderId.length() > 0)
		{
			Context ctx = rssApp.getApplicationContext();

			// getIdentifier returns 0 when the app has no app_notification drawable; that case and
			// pre-Lollipop devices both use app_icon.
			int icon = ctx.getResources().getIdentifier("app_notification", "drawable", ctx.getPackageName() ); 

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || icon == 0)   
				icon = R.drawable.app_icon;


			MASClient.MAS().registerForPushNotifications(rssApp, senderId, icon, NewsAppActivity.class);
		}
	}
	
	private static void initExceptionHandler() {
		MASClient.MAS().setExceptionHandler(new IMASClient.IExceptionHandler() {
			
			@Override
			public void onExceptionRaised(Exception e) {

			}
		});
	}

	public static void initDebugger() {
		IMASDebugger debugger = MASDebugger.createDebugger();
		debugger.setLogType(IMASDebugger.EVENT_LOG_TYPE.NORMAL);
		// These ids match the filter rules below, so 7 is READ_ARTICLE, 29 is READ_SECTIONS and 23
		// is CATEGORIZE.
		debugger.setEventName(2, "APP_ACTIVATE");
		debugger.setEventName(3, "APP_DEACTIVATE");
		debugger.setEventName(7, "READ_ARTICLE");
		debugger.setEventName(29, "READ_SECTIONS");
		debugger.setEventName(26, "SHARE");
		debugger.setEventName(28, "READ_URL");
		debugger.setEventName(23, "CATEGORIZE");
		debugger.setEventName(27, "RSS_UPDATE");
		
		MASClient.MAS().setDebugger(debugger);		
	}

	public static void initFilter() {
		
		// Metric reduction
		
		// READ_ARTICLE
		// Ignore events with timespan lower than 3 seconds
		IMASFilter filter = MASFilter.createFilter();
		// The rule is equal-or-greater, so an event with a timespan of exactly 3000 is kept.
		filter.addRuleForEventId(7, MASRuleInt.equalOrGreater("timespan", 3000));
		// READ_SECTIONS
		// Ignore events with timespan lower than 3 seconds
		filter.addRuleForEventId(29, MASRuleInt.equalOrGreater("timespan", 3000));
		// CATEGORIZE
		// Ignore repeated events
		filter.addRuleForEventId(23, MASRuleString.unique("artId"));
		
		MASClient.MAS().setFilter(filter);
	}
}
