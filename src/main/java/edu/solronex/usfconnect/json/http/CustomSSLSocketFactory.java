/*
 * Supplies Apache HttpClient with TLS sockets made from an SSLContext held by this class, not from
 * the parent's own context. That context is either built from a trust store, through the
 * platform's default TrustManagerFactory, or handed in ready-made by the caller. Both overridden
 * socket methods draw their sockets from it.
 */
package edu.solronex.usfconnect.json.http;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class CustomSSLSocketFactory extends SSLSocketFactory {
	SSLContext sslContext;

	public CustomSSLSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException
	{
		super(truststore);

		this.sslContext =  SSLContext.getInstance("TLS");
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(truststore);
		TrustManager[] tms = tmf.getTrustManagers();
		// Null key managers and random source leave those to the platform defaults; only the trust
		// managers come from the given store.
		sslContext.init(null, tms, null);
	}


	public CustomSSLSocketFactory(SSLContext sslContext)
			throws KeyManagementException,
			NoSuchAlgorithmException, KeyStoreException,
			UnrecoverableKeyException {

		// The parent gets no trust store here; both overridden methods use the supplied context
		// instead.
		super((KeyStore)null);
		SSLContext.getInstance("TLS");
		this.sslContext=sslContext;
	}


	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		// Layers TLS over an already connected socket, as tunnelled connections need, and checks
		// the host name with the parent's verifier, as the parent does for its own sockets.
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket from the same context; unlike the layered overload, no
		// host name check is made in this method.
		return sslContext.getSocketFactory().createSocket();
	}

}
