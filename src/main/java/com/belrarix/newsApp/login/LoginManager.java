package com.belrarix.newsApp.login;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.belrarix.newsApp.ConfigManager;
import com.belrarix.newsApp.login.LoginEvent.LoginState;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.ThreadEnforcer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sesion del usuario: la cookie login_cookie_name de login_url se comprueba en login_refresh_url,
 * que devuelve el nombre del usuario. Los cambios de estado se publican como LoginEvent en un bus
 * de otto, siempre en el hilo principal; quien se registra recibe el estado actual.
 */
public class LoginManager {

	private static LoginManager mInstance;

	private final Bus mBus = new Bus(ThreadEnforcer.ANY);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LoginEvent mCurrentEvent = new LoginEvent(LoginState.UNLOGGED, null);
	// Ultima cookie comprobada: solo una sesion nueva pasa por LOGGING.
	private String mCheckedSession;

	public static void createInstance() {
		mInstance = new LoginManager();
		mInstance.mBus.register(mInstance);
	}

	public static void register(Object subscriber) {
		mInstance.mBus.register(subscriber);
	}

	public static void unregister(Object subscriber) {
		mInstance.mBus.unregister(subscriber);
	}

	@Produce
	public LoginEvent produceLoginEvent() {
		return mCurrentEvent;
	}

	/**
	 * Comprueba la cookie de sesion. Sin login_url no hace nada.
	 */
	public static void doUpdate() {
		final String loginUrl = ConfigManager.getLoginUrl();
		if (loginUrl == null) return;
		mInstance.mHandler.post(new Runnable() {
			@Override
			public void run() {
				mInstance.update(loginUrl);
			}
		});
	}

	public static void doLogout() {
		final String loginUrl = ConfigManager.getLoginUrl();
		if (loginUrl == null) return;
		CookieManager.getInstance().setCookie(loginUrl, ConfigManager.getLoginCookieName() + "=");
		CookieManager.getInstance().flush();
		mInstance.mHandler.post(new Runnable() {
			@Override
			public void run() {
				mInstance.mCheckedSession = null;
				mInstance.setState(LoginState.UNLOGGED, null);
			}
		});
	}

	private void update(String loginUrl) {
		final String session = getSessionCookie(loginUrl);
		if (session == null) {
			mCheckedSession = null;
			setState(LoginState.UNLOGGED, null);
			return;
		}
		if (!session.equals(mCheckedSession)) {
			mCheckedSession = session;
			setState(LoginState.LOGGING, null);
		}
		new Thread() {
			@Override
			public void run() {
				final String username = requestUsername(session);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Tras un logout o con otra cookie, el resultado ya no vale
						if (!session.equals(mCheckedSession)) return;
						setState(username != null ? LoginState.LOGGED : LoginState.UNLOGGED, username);
					}
				});
			}
		}.start();
	}

	// Publica solo los cambios, para que quien sincroniza al cambiar la sesion no repita sin fin.
	private void setState(LoginState state, String username) {
		if (state == mCurrentEvent.mCurrentState && TextUtils.equals(username, mCurrentEvent.mUsername)) return;
		mCurrentEvent = new LoginEvent(state, username);
		mBus.post(mCurrentEvent);
	}

	/** "nombre=valor" de la cookie de sesion, o null si no hay. */
	private static String getSessionCookie(String loginUrl) {
		String cookies = CookieManager.getInstance().getCookie(loginUrl);
		if (cookies == null) return null;
		String prefix = ConfigManager.getLoginCookieName() + "=";
		for (String cookie : cookies.split(";")) {
			cookie = cookie.trim();
			if (cookie.startsWith(prefix) && cookie.length() > prefix.length()) return cookie;
		}
		return null;
	}

	/** Nombre del usuario de la sesion, o null si el servidor la rechaza o no responde. */
	private static String requestUsername(String session) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(ConfigManager.getLoginRefreshUrl()).openConnection();
			connection.setRequestProperty("Cookie", session);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				String username = reader.readLine();
				reader.close();
				return TextUtils.isEmpty(username) ? null : username.trim();
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.d("LoginManager", "Error al comprobar la sesion", e);
			return null;
		}
	}
}
