package com.garletia.discovery;

import java.util.Map;

/**
 * Generic way to allow product to publish some metadata for external consumers.
 */
public interface ServerMetadataFactory {

	/**
	 * Builds the key/value pairs a product publishes as server metadata.
	 */
	Map<String, String> createServerMetadata();
}
