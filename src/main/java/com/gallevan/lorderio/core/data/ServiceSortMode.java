/*
 * The ways ServiceList.sort can order services; NO_SORT leaves the loaded order unchanged, and
 * toString returns each constant's name.
 */
package com.gallevan.lorderio.core.data;

/**
 * Array of sort modes for services
 */
public enum ServiceSortMode {
	NO_SORT("NO_SORT"),
	SERVICE_MNEMO("SERVICE_MNEMO"),
	SERVICE_NAME("SERVICE_NAME");

	private final String text;

	private ServiceSortMode(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
