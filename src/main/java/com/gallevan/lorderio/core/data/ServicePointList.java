package com.gallevan.lorderio.core.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.utils.MapUtils;
import com.gallevan.lorderio.core.utils.WSObject;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

/**
 * Service Point list in scope of a given service ref - and operator id
 */
public class ServicePointList extends BTList<ServicePoint> implements Serializable {

	private static final long serialVersionUID = -3555591640295154668L;
	private String serviceRef;
	private String operatorId;

	/**
	 * @param serviceRef the serviceRef to set
	 */
	@JsonCreator
	public ServicePointList(@JsonProperty("serviceRef") final String serviceRef) {
		this.serviceRef = serviceRef;
		this.operatorId = "";
		cacheActive = true;
		// One cache entry per service ref, e.g. "ServiceList_12". The operator id is not part of
		// it, and setServiceRef does not change it.
		cacheId = "ServiceList_" + this.serviceRef;
	}

	/**
	 * @param serviceRef the serviceRef to set
	 * @param operatorId operator id
	 */
	public ServicePointList(final String serviceRef, final String operatorId) {
		this(serviceRef);
		this.operatorId = operatorId;
	}

	/**
	 * @return the serviceRef
	 */
	public String getServiceRef() {
		return serviceRef;
	}

	/**
	 * @param serviceRef the serviceRef to set
	 */
	public void setServiceRef(final String serviceRef) {
		this.serviceRef = serviceRef;
	}

	/**
	 * @return the operatorId
	 */
	public String getOperatorId() {
		return operatorId;
	}

	/**
	 * @param operatorId the operatorId to set
	 */
	public void setOperatorId(final String operatorId) {
		this.operatorId = operatorId;
	}

	/**
	 * @return list of service point associated with service ref
	 */
	@Override
	public List<ServicePoint> getList() {
		return list;
	}

	@Override
	public void initFromWSObject(final WSObject obj) throws BTWSDataException {
		super.initFromWSObject(obj);
		for (WSObject cur : obj.getObjectArray("servicePoints")) {
			ServicePoint s = new ServicePoint();
			s.initFromWSObject(cur);
			list.add(s);
		}
	}

	@Override
	public int getDataId() {
		return DataProvider.DATA_ID_SERVICE_POINT;
	}

	/**
	 * @return Nearest ServicePoint for a given coordinate
	 */
	public ServicePoint getCloserPointForCoordinate(final LatLng coordinate) {
		// The first point is the starting candidate; later points replace it only when
		// MapUtils.isCoordNearest says so. An empty list returns null.
		ServicePoint nearestPoint = null;
		for (ServicePoint point : this.list) {
			if (nearestPoint == null) {
				nearestPoint = point;
			} else {
				if (MapUtils.isCoordNearest(point.getCoord(), nearestPoint.getCoord(), coordinate)) {
					nearestPoint = point;
				}
			}
		}

		return nearestPoint;
	}
}
