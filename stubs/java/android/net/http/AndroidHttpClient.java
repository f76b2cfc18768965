package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import android.content.Context;

/**
 * Stands in for android.net.http.AndroidHttpClient (removed from Android): an Apache HttpClient
 * 4.5 with the given user agent that honours the JVM proxy settings (http.proxyHost/http.proxyPort),
 * so that its requests reach the stand-in server like every other plain HTTP request. Plain http
 * only: android-all carries old org.apache.http.conn.ssl classes that HttpClient's SSL socket
 * factory can't run with.
 */
public final class AndroidHttpClient {
	private final CloseableHttpClient client;

	private AndroidHttpClient(String userAgent) {
		// Only http is registered, so an https request fails here, unlike Android's client, which
		// handles both.
		Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		client = HttpClientBuilder.create().useSystemProperties().setConnectionManager(new PoolingHttpClientConnectionManager(schemes))
				.setUserAgent(userAgent).build();
	}

	public static AndroidHttpClient newInstance(String userAgent, Context context) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	public void close() {
		try {
			client.close();
		} catch (IOException e) {
		}
	}
}
