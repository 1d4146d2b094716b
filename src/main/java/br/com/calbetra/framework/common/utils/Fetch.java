/*
 * Wraps the property names given to the constructor in a fixed-size list, which getProperties
 * returns unchanged.
 */
package br.com.calbetra.framework.common.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Names the properties of an entity to be loaded together with it.
 */
public class Fetch {

	private List<String> properties;

	public Fetch(String... properties) {
		this.properties = Arrays.asList(properties);
	}

	public List<String> getProperties() {
		return properties;
	}

}
