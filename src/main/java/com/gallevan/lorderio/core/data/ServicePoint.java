package com.gallevan.lorderio.core.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.utils.WSObject;
import com.google.android.gms.maps.model.LatLng;

/**
 * ServicePoint used for service cartography
 */
public class ServicePoint extends BTObject {

	private static final long serialVersionUID = -4163510033442952513L;
	private int chainage = 0;
	private int order = 0;
	private float x = 0.0f;
	private float y = 0.0f;

	/**
	 * @return the chainage
	 */
	public int getChainage() {
		return chainage;
	}

	/**
	 * @param chainage the chainage to set
	 */
	public void setChainage(final int chainage) {
		this.chainage = chainage;
	}

	/**
	 * @return the order
	 */
	public int getOrder() {
		return order;
	}

	/**
	 * @param order the order to set
	 */
	public void setOrder(final int order) {
		this.order = order;
	}

	/**
	 * @return the x
	 */
	public float getX() {
		return x;
	}

	/**
	 * @param x the x to set
	 */
	public void setX(final float x) {
		this.x = x;
	}

	/**
	 * @return the y
	 */
	public float getY() {
		return y;
	}

	/**
	 * @param y the y to set
	 */
	public void setY(final float y) {
		this.y = y;
	}

	@Override
	public String getObjectId() {
		// Key combines both numbers, e.g. chainage 3 and order 17 give "3_17".
		return chainage + "_" + order;
	}

	@Override
	public void initFromWSObject(final WSObject obj) throws BTWSDataException {
		chainage = obj.getInt("chainage");
		order = obj.getInt("order");
		x = obj.getFloat("x");
		y = obj.getFloat("y");
	}

	/**
	 * @return Coordinate of this ServicePoint
	 */
	@JsonIgnore
	public LatLng getCoord() {
		// x is taken as latitude and y as longitude.
		return new LatLng(x, y);
	}
}
