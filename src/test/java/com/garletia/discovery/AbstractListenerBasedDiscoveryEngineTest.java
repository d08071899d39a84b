/*
 * Exercises the listener registry, event delivery and discovered-server cache of the abstract
 * engine through the example's in-process engine, whose announce and unannounce hand events
 * straight to listeners. Each test announces or unannounces servers and then checks either the
 * events a recording listener collected or what the engine's lookups return. JUnit builds a fresh
 * instance, and so a fresh engine and empty record, for every test method, and setUp initializes
 * that engine before the test runs.
 */
package com.garletia.discovery;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.garletia.discovery.DiscoveryEngine.DiscoveryEvent;
import com.garletia.discovery.DiscoveryEngine.DiscoveryListener;

/**
 * Drives the base engine through the example's engine.
 */
public class AbstractListenerBasedDiscoveryEngineTest {

	private final DiscoveryExample.LocalEngine engine = new DiscoveryExample.LocalEngine("test");

	private final ServerIdentifier alpha = new ServerIdentifier("a", "alpha", "alpha.local", false);

	/**
	 * Holds "+id" for each added event and "-id" for each removed one, in the order they arrive.
	 */
	private final List<String> seen = new ArrayList<String>();

	private final DiscoveryListener<ServerIdentifier> recorder = new DiscoveryListener<ServerIdentifier>() {

		@Override
		public void serverAdded(DiscoveryEvent<ServerIdentifier> event) {
			seen.add("+" + event.getServerIdentifier().getId());
		}

		@Override
		public void serverRemoved(DiscoveryEvent<ServerIdentifier> event) {
			seen.add("-" + event.getServerIdentifier().getId());
		}
	};

	@Before
	public void setUp() throws Exception {
		engine.initialize();
	}

	@Test
	public void registryRefusesDuplicatesAndUnknownsAndStopsRemovedListeners() throws Exception {
		engine.addDiscoveryListener(recorder);
		// Registering the same listener a second time is expected to be refused with
		// IllegalArgumentException, as is removing one that is no longer registered.
		assertThrows(IllegalArgumentException.class, () -> engine.addDiscoveryListener(recorder));
		engine.removeDiscoveryListener(recorder);
		assertThrows(IllegalArgumentException.class, () -> engine.removeDiscoveryListener(recorder));
		engine.announce(alpha);
		assertTrue(seen.isEmpty());
	}

	@Test
	public void throwingListenerDoesNotStopTheNext() throws Exception {
		// This listener is registered first and throws on both events, so the recorder still
		// receiving "+a" then "-a" shows that one listener's exception does not stop delivery to
		// the next.
		engine.addDiscoveryListener(new DiscoveryListener<ServerIdentifier>() {

			@Override
			public void serverAdded(DiscoveryEvent<ServerIdentifier> event) {
				throw new IllegalStateException("added");
			}

			@Override
			public void serverRemoved(DiscoveryEvent<ServerIdentifier> event) {
				throw new IllegalStateException("removed");
			}
		});
		engine.addDiscoveryListener(recorder);
		engine.announce(alpha);
		engine.unannounce(alpha);
		assertEquals(List.of("+a", "-a"), seen);
	}

	@Test
	public void cacheSkipsPairedAndDropsRemovedByEqualIdentifier() throws Exception {
		engine.announce(alpha);
		engine.announce(new ServerIdentifier("p", "paired", "paired.local", true));
		assertEquals(List.of(alpha), engine.getDiscovered());
		// This is a new instance, and it removes alpha only because equality compares ids.
		engine.unannounce(new ServerIdentifier("a", "alpha", "alpha.local", false));
		assertTrue(engine.getDiscovered().isEmpty());
	}

	@Test
	public void lookUpGivesCopyAndByIdAndClears() throws Exception {
		engine.announce(alpha);
		// Clearing the returned list must leave the cache intact, so the lookup by id still finds
		// the stored instance.
		engine.getDiscovered().clear();
		assertSame(alpha, engine.getDiscovered("a"));
		assertNull(engine.getDiscovered("x"));
		engine.clearCache();
		assertTrue(engine.getDiscovered().isEmpty());
	}

	@Test
	public void lookUpByIdIsNotBrokenByAConcurrentAnnounce() throws Exception {
		// Each getId call on this server announces alpha from another thread and waits for it, so
		// the cache changes while a lookup by id is running; the lookup must still return null for
		// an unknown id. The join is capped at 200 ms, so an announce that cannot proceed until
		// the lookup ends does not hang the test.
		engine.announce(new ServerIdentifier("s", "slow", "slow.local", false) {

			@Override
			public String getId() {
				Thread announcer = new Thread(() -> engine.announce(alpha));
				announcer.start();
				try {
					announcer.join(200);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				return super.getId();
			}
		});
		assertNull(engine.getDiscovered("x"));
	}
}
