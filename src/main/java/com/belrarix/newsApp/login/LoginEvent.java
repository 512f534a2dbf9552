package com.belrarix.newsApp.login;

/**
 * Estado de la sesion del usuario que LoginManager publica en su bus.
 */
public class LoginEvent {

	public enum LoginState { LOGGED, LOGGING, UNLOGGED }

	public final LoginState mCurrentState;
	// Nombre del usuario; solo en LOGGED.
	public final String mUsername;

	public LoginEvent(LoginState state, String username) {
		mCurrentState = state;
		mUsername = username;
	}
}
