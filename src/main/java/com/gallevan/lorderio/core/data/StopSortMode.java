/*
 * Three sort modes for stops; toString returns text equal to each constant's name, for example
 * BUS_STOP_CODE.
 */
package com.gallevan.lorderio.core.data;

/**
 * Array of sort modes for stops
 */
public enum StopSortMode {
	NO_SORT("NO_SORT"),
	BUS_STOP_CODE("BUS_STOP_CODE"),
	BUS_STOP_NAME("BUS_STOP_NAME");

	private final String text;

	private StopSortMode(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
