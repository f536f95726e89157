package com.gallevan.lorderio.core.data;

import java.io.Serializable;

/**
 * A favorite stop, saved with the whole FavoriteList by serialization. An unset id is 0.
 */
public class Favorite implements Serializable {

	private static final long serialVersionUID = 4471835092768120934L;
	private int id = 0;
	private String name = "";
	private String stopId = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStopId() {
		return stopId;
	}

	public void setStopId(String stopId) {
		this.stopId = stopId;
	}
}
