package com.belrarix.newsApp;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.File;

import newssite.NewsSite;

/** Pruebas con el sitio de noticias de prueba (stubs/site) en marcha. */
public abstract class StubSiteTest {

	protected static final String SITE = "http://127.0.0.1:" + NewsSite.DEFAULT_PORT + "/";
	private static HttpServer sSite;

	/** En marcha antes de que newsApp.onCreate lance la primera sincronización. */
	@BeforeClass
	public static void startSite() throws Exception {
		sSite = NewsSite.start(NewsSite.DEFAULT_PORT, new File("stubs/site/www"));
	}

	@AfterClass
	public static void stopSite() {
		sSite.stop(0);
	}
}
