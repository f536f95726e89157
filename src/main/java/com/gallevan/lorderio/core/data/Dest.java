package com.gallevan.lorderio.core.data;

import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.utils.WSObject;

/**
 * Destination of one service. Its object id is ref; the lists show it through toString.
 */
public class Dest extends BTObject {

	private static final long serialVersionUID = 2617470291563284015L;
	private String ref = "";
	private String operatorId = "";
	private String name = "";
	private String service = "";
	private String direction = "";

	public Dest() {
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the ref of the single service this destination belongs to
	 */
	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	@Override
	public String getObjectId() {
		return ref;
	}

	@Override
	public void initFromWSObject(final WSObject obj) throws BTWSDataException {
		ref = obj.getString("ref");
		operatorId = obj.getString("operatorId");
		name = obj.getString("name");
		service = obj.getString("service");
		direction = obj.getString("direction");
	}

	@Override
	public String toString() {
		// What the destination lists show.
		return name;
	}
}
