package com.gardaria.android.analytics;

import android.content.Context;

import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class ProxiedHttpStack extends f.a.f.a
{
	public ProxiedHttpStack(Context applicationContext) {
		super(applicationContext);
	}


	@Override
	protected f.a.i.d_2 c(f.a.k.a request) {
		URL parsedUrl = f.a.i.h_2.a(request.g(), request.b());
		f.a.i.h_2 connection;
		String proxyHost = B(request);
		String proxyUsername = E(request);
		String proxyPassword = C(request);
		int proxyPort = D(request);
		Proxy proxy = null;
		// Without a proxy host no proxy is used and any credentials are ignored.
		if ( proxyHost != null ) {
			final InetSocketAddress proxyAddress = new InetSocketAddress(proxyHost, proxyPort);
			proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
			if ( proxyUsername != null && proxyPassword != null ) {
				// setDefault is process-wide and is applied only when both username and password
				// are present.
				Authenticator.setDefault(new f.a.i.m(proxyUsername, proxyPassword));
			}
		}
		final Double osv = H(request);
		f.a.i.n oss = null;
		// A null osv leaves oss null.
		if ( osv != null ) {
			oss = new f.a.i.n(osv);
		}
		connection = new ProxiedConnection(parsedUrl, request.e(), request.f(), proxy, oss);
		connection.a(d(request));
		connection.b(K(request));

		connection.a(true);
		return connection;
	}


	private class ProxiedConnection extends f.a.i.h_2
	{

		public ProxiedConnection(URL url, String certPin, String bcRoot, Proxy proxy, f.a.i.f_2 notifier) {
			super(url, certPin, bcRoot, proxy, notifier);
		}


		@Override
		protected HttpURLConnection b() {
			return super.b();
		}
	}
}
