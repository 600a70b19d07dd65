/*
 * Creates an Apache HttpClient paired with an HttpContext that holds a new cookie store. Each
 * getInstance call returns a new object with its own client and cookie store, so cookies are kept
 * only within one instance's httpContext.
 */
package br.com.bravimex.nutrilite.core.server;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HTTPSingleton {

	public HttpClient client;
	HttpContext httpContext;

	protected HTTPSingleton() {
	}

	public static HTTPSingleton getInstance() {
		HTTPSingleton s = new HTTPSingleton();
		
		CookieStore cookieStore = new BasicCookieStore();

		s.httpContext = new BasicHttpContext();
		s.httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		
		s.getClient();
		return s;
	}

	public HttpClient getClient() {
		// Built lazily with default parameters; getInstance calls this, so client is already set
		// when the instance is returned.
		if (client == null) {
			HttpParams p = new BasicHttpParams();

			client = new DefaultHttpClient(p);
		}
		return client;
	}

}
