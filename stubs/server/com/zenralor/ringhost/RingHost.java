// Stand-in for the ring host behind url_root and url_ico: Jetty's ResourceHandler serves the
// files of stubs/ringhost (with byte ranges) on a free loopback port, and the JDK's
// HttpURLConnection reaches it through http.proxyHost / http.proxyPort.
package com.zenralor.ringhost;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.resource.ResourceFactory;

import java.net.InetSocketAddress;
import java.nio.file.Path;

public class RingHost {

	private static Server server;

	/** Starts the server once, points the app's HTTP at it and gives its port. */
	public static synchronized int start() throws Exception {
		if (server == null) {
			Server newServer = new Server(new InetSocketAddress("127.0.0.1", 0));
			ResourceHandler handler = new ResourceHandler();
			handler.setBaseResource(ResourceFactory.of(newServer).newResource(Path.of(root())));
			handler.setDirAllowed(false);
			newServer.setHandler(handler);
			newServer.start();
			server = newServer;
		}
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	/** The folder it serves: the ringhost.root property, else stubs/ringhost below the working folder. */
	public static String root() {
		return System.getProperty("ringhost.root", "stubs/ringhost");
	}
}
