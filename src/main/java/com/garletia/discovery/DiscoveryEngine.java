package com.garletia.discovery;

import java.io.IOException;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

/**
 * This interface defines the way a product implement a pluggable discovery
 * engine.
 */
public interface DiscoveryEngine<T extends ServerIdentifier> {

	String getId();

	void announce(T serverIdentifier) throws IOException;

	void unannounce(T serverIdentifier) throws IOException;

	void addDiscoveryListener(DiscoveryListener<T> listener);

	void removeDiscoveryListener(DiscoveryListener<T> listener);

	/**
	 * Returns null when no discovered server has this id.
	 */
	T getDiscovered(String id);

	List<T> getDiscovered();

	ServerMetadataFactory getServerMetadataFactory();

	void clearCache();
	
	/**
	 * Define a mechanism to know when a different node of the distributed
	 * system have been discovered or removed.
	 */
	public interface DiscoveryListener<T> extends EventListener {

		/**
		 * Called once for each server reported as discovered.
		 */
		void serverAdded(DiscoveryEvent<T> event);

		void serverRemoved(DiscoveryEvent<T> event);
	}

	/**
	 * Gives context information about what node was discovered or removed.
	 */
	public class DiscoveryEvent<T> extends EventObject {

		private static final long serialVersionUID = 1L;

		private final T serverIdentifier;

		public DiscoveryEvent(Object source, T serverIdentifier) {
			super(source);
			this.serverIdentifier = serverIdentifier;
		}

		public T getServerIdentifier() {
			return serverIdentifier;
		}
	}
}
