/*
 * Runs the engine end to end in one process, printing each event and the discovered list as
 * servers are announced and withdrawn. It also shows a lookup by id, a refused second registration
 * of the same listener, the engine's metadata and clearing the cache.
 */
package com.garletia.discovery;

import java.util.Map;

/**
 * Plays the product's part: an in-process engine whose announcements reach only its own listeners.
 */
public class DiscoveryExample {

	/** An engine that delivers announcements in the same process, as a product's engine would over the network. */
	static class LocalEngine extends AbstractListenerBasedDiscoveryEngine<ServerIdentifier> {

		LocalEngine(String id) {
			super(id);
		}

		@Override
		public void announce(ServerIdentifier server) {
			fireServerAdded(new DiscoveryEvent<ServerIdentifier>(this, server));
		}

		@Override
		public void unannounce(ServerIdentifier server) {
			fireServerRemoved(new DiscoveryEvent<ServerIdentifier>(this, server));
		}

		@Override
		public ServerMetadataFactory getServerMetadataFactory() {
			// Builds the metadata each time it is requested, so "servers" gives the discovered
			// count at that moment.
			return () -> Map.of("engine", getId(), "servers", String.valueOf(getDiscovered().size()));
		}
	}

	static void print(String label, LocalEngine engine) {
		// Each name is preceded by a space, so alpha and beta print as "discovered: alpha beta",
		// and an empty list prints only the label and colon.
		StringBuilder names = new StringBuilder();
		for (ServerIdentifier server : engine.getDiscovered()) {
			names.append(' ').append(server.getName());
		}
		System.out.println(label + ":" + names);
	}

	public static void main(String[] args) throws Exception {
		LocalEngine engine = new LocalEngine("local");
		engine.initialize();
		DiscoveryEngine.DiscoveryListener<ServerIdentifier> printer = new DiscoveryEngine.DiscoveryListener<ServerIdentifier>() {

			@Override
			public void serverAdded(DiscoveryEngine.DiscoveryEvent<ServerIdentifier> event) {
				ServerIdentifier server = event.getServerIdentifier();
				System.out.println("added " + server.getName() + " at " + server.getHost());
			}

			@Override
			public void serverRemoved(DiscoveryEngine.DiscoveryEvent<ServerIdentifier> event) {
				ServerIdentifier server = event.getServerIdentifier();
				System.out.println("removed " + server.getName() + " at " + server.getHost());
			}
		};
		engine.addDiscoveryListener(printer);
		engine.announce(new ServerIdentifier("a", "alpha", "alpha.local", false));
		engine.announce(new ServerIdentifier("b", "beta", "beta.local", false));
		// Listeners are still told of this server, but the tests expect paired servers to stay out
		// of the discovered list.
		engine.announce(new ServerIdentifier("c", "gamma", "gamma.local", true));
		print("discovered", engine);
		// Calling getName assumes b is in the cache; if the lookup returned null this line would
		// throw NullPointerException.
		System.out.println("id b: " + engine.getDiscovered("b").getName());
		System.out.println("id x: " + engine.getDiscovered("x"));
		// A new instance removes alpha because equality compares ids.
		engine.unannounce(new ServerIdentifier("a", "alpha", "alpha.local", false));
		print("discovered", engine);
		try {
			// printer is already registered, so this call is expected to throw and reach the
			// catch.
			engine.addDiscoveryListener(printer);
		} catch (IllegalArgumentException e) {
			System.out.println("second registration refused: " + e.getMessage());
		}
		System.out.println("metadata: " + engine.getServerMetadataFactory().createServerMetadata());
		engine.clearCache();
		print("after clearCache", engine);
	}
}
