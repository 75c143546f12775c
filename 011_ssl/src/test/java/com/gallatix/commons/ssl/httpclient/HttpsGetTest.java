package com.gallatix.commons.ssl.httpclient;

import static org.junit.Assert.assertEquals;

import com.gallatix.commons.passwd.PasswordChecker;
import com.gallatix.commons.properties.PropertiesParser;
import com.gallatix.commons.security.callbacks.SimplePasswordCallbackHandler;
import com.gallatix.commons.security.keys.KeyStoreLoader;
import com.gallatix.commons.ssl.configuration.SSLConfig;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.junit.Test;

/**
 * An HttpClient set up by SSLHelper does an HTTPS GET against a local server whose TLS context
 * comes from an SSLConfig, trusting the server only through trustStore.jks.
 */
public class HttpsGetTest {

	@Test
	public void checkGet() throws Exception {
		Properties props = new Properties();
		props.setProperty("ssl.enabled", "true");
		props.setProperty("ssl.keystore.name", "classpath:test.jks");
		props.setProperty("ssl.keystore.password", "kinamik");
		props.setProperty("ssl.key.alias", "test");
		// the keys of test.jks are DSA, which TLSv1.3 does not take
		props.setProperty("ssl.protocols", "TLSv1.2");
		Set<String> errors = new HashSet<>();
		final SSLConfig sslConfig = new SSLConfig(new PropertiesParser(props, errors),
				new PasswordChecker(props, errors), true);
		assertEquals(0, errors.size());

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslConfig.getContext()) {
			@Override
			public void configure(HttpsParameters params) {
				params.setProtocols(sslConfig.getProtocols());
			}
		});
		server.createContext("/remoting", exchange -> {
			byte[] body = "pong".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			SimplePasswordCallbackHandler handler = new SimplePasswordCallbackHandler();
			handler.setPassword("changeme");
			KeyStore trustStore = new KeyStoreLoader("classpath:trustStore.jks", handler).getKeyStore();

			HttpClient client = new HttpClient();
			URL url = new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/remoting");
			SSLHelper.getInstance().setUpHttps(client, url, new SSLConfiguration(trustStore, null, null));
			GetMethod get = new GetMethod(url.getPath());
			try {
				assertEquals(200, client.executeMethod(get));
				assertEquals("pong", get.getResponseBodyAsString());
			} finally {
				get.releaseConnection();
			}
		} finally {
			server.stop(0);
		}
	}
}
