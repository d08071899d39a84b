package com.garletia.discovery;

/**
 * Identifies a server found by a {@link DiscoveryEngine}; two identifiers with the same id are the
 * same server.
 */
public class ServerIdentifier {

	private final String id;

	private final String name;

	private final String host;

	private final boolean paired;

	public ServerIdentifier(String id, String name, String host, boolean paired) {
		this.id = id;
		this.name = name;
		this.host = host;
		this.paired = paired;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getHost() {
		return host;
	}

	public boolean isPaired() {
		return paired;
	}

	@Override
	public boolean equals(Object other) {
		// Only the id is compared, so name, host and paired never affect equality; a null id
		// throws here.
		return other instanceof ServerIdentifier && id.equals(((ServerIdentifier) other).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
