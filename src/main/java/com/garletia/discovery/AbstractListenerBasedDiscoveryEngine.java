/*
 * Keeps the registered listeners and a cache of discovered servers for discovery engines.
 * Subclasses report changes through fireServerAdded and fireServerRemoved, which call each
 * listener in turn and log, rather than rethrow, any exception it raises. initialize() registers
 * an internal listener that fills and trims the cache, so the cache stays empty until initialize
 * has run.
 */
package com.garletia.discovery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Deals with all listener references and cache management of all {@link DiscoveryEngine} kind of
 * behaviour.
 */
public abstract class AbstractListenerBasedDiscoveryEngine<T extends ServerIdentifier> implements
		DiscoveryEngine<T> {

	protected static final Log log = LogFactory
			.getLog("com.garletia.common.agent.discovery");

	private final String id;

	/**
	 * Copy-on-write lets the fire methods iterate while listeners are added or removed;
	 * setListeners can swap in any list type.
	 */
	private List<DiscoveryListener<T>> listeners = new CopyOnWriteArrayList<DiscoveryListener<T>>();
	
	private final List<T> discovered = Collections.synchronizedList(new LinkedList<T>());
	
	/**
	 * Paired servers are skipped, so the cache holds only unpaired ones; removal matches entries
	 * by equals.
	 */
	private final DiscoveryListener<T> internalDiscoveryListener = new DiscoveryListener<T>() {

		@Override
		public void serverAdded(DiscoveryEvent<T> event) {
			final T identifier = event.getServerIdentifier();
			if (identifier.isPaired()) {
				log.debug("Server " +identifier.getName() +":"+identifier.getHost()+" already paired");
				return ;
			}
			discovered.add(identifier);
		}

		@Override
		public void serverRemoved(DiscoveryEvent<T> event) {
			discovered.remove(event.getServerIdentifier());
		}
		
	};
	
	public AbstractListenerBasedDiscoveryEngine(String id) {
		this.id = id;
		
	}

	
	/**
	 * A second call throws IllegalArgumentException, because the internal listener is already
	 * registered.
	 */
	public void initialize() throws Exception {
		addDiscoveryListener(internalDiscoveryListener);
	}

	@Override
	public final String getId() {
		return id;
	}

	private boolean isListenerRegistered(DiscoveryListener<T> listener) {
		return this.listeners.contains(listener);
	}

	@Override
	public final void addDiscoveryListener(DiscoveryListener<T> listener) {
		// Duplicates are judged by equals through contains, not by identity.
		if (isListenerRegistered(listener)) {
			throw new IllegalArgumentException(
					"listener already part of registered listeners");
		}
		this.listeners.add(listener);
	}

	@Override
	public final void removeDiscoveryListener(DiscoveryListener<T> listener) {
		if (!isListenerRegistered(listener)) {
			throw new IllegalArgumentException(
					"listener not part of registered listeners");
		}
		this.listeners.remove(listener);
	}

	protected final void fireServerAdded(DiscoveryEvent<T> event) {
		for (DiscoveryListener<T> listener : listeners) {
			try {
				listener.serverAdded(event);
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error(String.format(
							"Exception while executing <%s> for <%s>", listener,
							event), e);
				}
			}
		}
	}

	protected final void fireServerRemoved(DiscoveryEvent<T> event) {
		for (DiscoveryListener<T> listener : listeners) {
			try {
				listener.serverRemoved(event);
			} catch (Exception e) {
				if (log.isErrorEnabled()) {
					log.error(String.format(
							"Exception while executing <%s> for <%s>", listener,
							event), e);
				}
			}
		}
	}

	@Override
	public final List<T> getDiscovered() {
		// Returns a snapshot, so callers cannot change the cache through the result.
		return new ArrayList<T>(discovered);
	}
	
	@Override
	public T getDiscovered(String id) {
		// Iterating a synchronized list needs this lock on the list itself; a null id throws
		// NullPointerException.
		synchronized (discovered) {
			for (T serverIdentifier : discovered) {
				if (id.equals(serverIdentifier.getId())) {
					return serverIdentifier;
				}
			}
		}
		return null;
	}
	
	@Override
	public void clearCache() {
		// Empties only the cache; registered listeners remain.
		this.discovered.clear();
	}

	public List<DiscoveryListener<T>> getListeners() {
		return listeners;
	}

	public void setListeners(List<DiscoveryListener<T>> listeners) {
		this.listeners = listeners;
	}
}
