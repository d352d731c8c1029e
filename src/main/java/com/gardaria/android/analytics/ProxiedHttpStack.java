/*
 * Sentry client factory for Android whose HTTP connection goes through an HTTP proxy when the DSN
 * options name one. createHttpConnection reads the API URL, keys, proxy settings, sample rate,
 * timeout and security bypass from the DSN through the parent factory's getters, then builds a
 * ProxiedConnection from them.
 */
package com.gardaria.android.analytics;

import android.content.Context;

import io.sentry.android.AndroidSentryClientFactory;
import io.sentry.connection.Connection;
import io.sentry.connection.EventSampler;
import io.sentry.connection.HttpConnection;
import io.sentry.connection.ProxyAuthenticator;
import io.sentry.connection.RandomEventSampler;
import io.sentry.dsn.Dsn;

import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class ProxiedHttpStack extends AndroidSentryClientFactory
{
	public ProxiedHttpStack(Context applicationContext) {
		super(applicationContext);
	}


	@Override
	protected Connection createHttpConnection(Dsn dsn) {
		URL parsedUrl = HttpConnection.getSentryApiUrl(dsn.getUri(), dsn.getProjectId());
		HttpConnection connection;
		String proxyHost = getProxyHost(dsn);
		String proxyUsername = getProxyUser(dsn);
		String proxyPassword = getProxyPass(dsn);
		int proxyPort = getProxyPort(dsn);
		Proxy proxy = null;
		// With no proxy host the connection is made directly, and any user name or password is
		// ignored.
		if ( proxyHost != null ) {
			final InetSocketAddress proxyAddress = new InetSocketAddress(proxyHost, proxyPort);
			proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
			if ( proxyUsername != null && proxyPassword != null ) {
				// Authenticator.setDefault is process-wide, so these credentials answer every
				// authentication challenge in the app, not only Sentry's.
				Authenticator.setDefault(new ProxyAuthenticator(proxyUsername, proxyPassword));
			}
		}
		final Double sampleRate = getSampleRate(dsn);
		RandomEventSampler eventSampler = null;
		// A null sampleRate leaves eventSampler null.
		if ( sampleRate != null ) {
			// A sample rate such as 0.25 is passed to RandomEventSampler, which sends only that
			// share of events.
			eventSampler = new RandomEventSampler(sampleRate);
		}
		// Timeout and security bypass are set after construction, from the same DSN.
		connection = new ProxiedConnection(parsedUrl, dsn.getPublicKey(), dsn.getSecretKey(), proxy, eventSampler);
		connection.setConnectionTimeout(getTimeout(dsn));
		connection.setBypassSecurity(getBypassSecurityEnabled(dsn));
		return connection;
	}


	/**
	 * Inner class, so each instance holds a reference to its factory; getConnection returns the
	 * HttpConnection result unchanged.
	 */
	private class ProxiedConnection extends HttpConnection
	{

		public ProxiedConnection(URL url, String publicKey, String secretKey, Proxy proxy, EventSampler eventSampler) {
			super(url, publicKey, secretKey, proxy, eventSampler);
		}


		@Override
		protected HttpURLConnection getConnection() {
			return super.getConnection();
		}
	}
}
