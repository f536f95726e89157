/*
 * Two stop search modes; toString returns text equal to each constant's name.
 */
package com.gallevan.lorderio.core.data;

/**
 * Search modes for stops
 */
public enum SearchMode {
	NAME("NAME"), CODE("CODE");

	private final String text;

	private SearchMode(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
