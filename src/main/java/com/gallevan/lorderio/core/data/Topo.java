package com.gallevan.lorderio.core.data;

import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.utils.WSObject;

import java.io.Serializable;
import java.util.Date;

/**
 * Identify graph used for journey planner
 */
public class Topo extends BTObject implements Serializable {

	public static final String TOPO_ID_ALL = "ALL";
	private static final long serialVersionUID = 8817599902510511836L;
	private String operatorId = "0";
	private String topoId = "";
	private Date loadingDate = null;

	/**
	 * @return the operatorId
	 */
	public String getOperatorId() {
		return operatorId;
	}

	/**
	 * @param operatorId the operatorId to set
	 */
	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	/**
	 * @return the topoId
	 */
	public String getTopoId() {
		return topoId;
	}

	/**
	 * @param topoId the topoId to set
	 */
	public void setTopoId(String topoId) {
		this.topoId = topoId;
	}

	/**
	 * @return the loadingDate
	 */
	public Date getLoadingDate() {
		return loadingDate;
	}

	/**
	 * @param loadingDate the loadingDate to set
	 */
	public void setLoadingDate(Date loadingDate) {
		this.loadingDate = loadingDate;
	}

	@Override
	public String getObjectId() {
		return operatorId;
	}

	@Override
	public void initFromWSObject(final WSObject obj) throws BTWSDataException {
		topoId = obj.getString("topoId");
		operatorId = obj.getString("operatorId");
		// Records when this device parsed the reply, not a time sent by the web service.
		loadingDate = new Date();
	}
}
