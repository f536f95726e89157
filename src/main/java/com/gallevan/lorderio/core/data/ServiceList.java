/*
 * Holds the cached list of bus services and fills it from the web service object's "services"
 * array. It offers lookups by operator id, by mnemo and by a typed prefix, plus an in-place sort
 * chosen by configuration.
 */
package com.gallevan.lorderio.core.data;

import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.Static;
import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.utils.WSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ServiceList extends BTList<Service> {

	private static final long serialVersionUID = -5829872750212499444L;

	public ServiceList() {
		cacheActive = true;
		cacheId = "ServiceList";
	}

	@Override
	public List<Service> getList() {
		return list;
	}

	@Override
	public void initFromWSObject(final WSObject obj) throws BTWSDataException {
		super.initFromWSObject(obj);
		// Each array element becomes a Service that is appended, so any entries already in the
		// list are kept.
		for (WSObject cur : obj.getObjectArray("services")) {
			Service s = new Service();
			s.initFromWSObject(cur);
			list.add(s);
		}
	}

	/**
	 * @return services list filtered on operator id
	 */
	public List<Service> getListFromOperatorId(final String operatorId) {
		List<Service> list = new ArrayList<>();
		for (Service service : this.list) {
			// The match is exact and case-sensitive, and the result is a new list.
			if (service.getOperatorId().compareTo(operatorId) == 0) {
				list.add(service);
			}
		}

		return list;
	}

	/**
	 * @return Service info from mnemo
	 */
	public Service getServiceFromMnemo(final String mnemo) {
		// Returns the first service whose mnemo matches exactly, or null if none does.
		for (Service service : list) {
			if (service.getMnemo().compareTo(mnemo) == 0) {
				return service;
			}
		}
		return null;
	}

	@Override
	public int getDataId() {
		return DataProvider.DATA_ID_SERVICE;
	}

	/**
	 * @return the services whose display name starts with the filter, ignoring spaces and case
	 */
	public List<Service> getFilteredList(final String filter) {
		List<Service> list;
		if (filter == null || filter.compareTo("") == 0) {
			// A null or empty filter returns the backing list itself, so changes made to the
			// result change this ServiceList.
			list = this.list;
		} else {
			list = new ArrayList<>();
			for (Service service : this.list) {
				// Matching uses the display text "mnemo - name": "12 - Airport" becomes
				// "12-airport", and the filter "12 -a", reduced to "12-a", is a prefix of it.
				String nameL = service.toString().replace(" ", "").toLowerCase(Locale.getDefault());
				String filterL = filter.replace(" ", "").toLowerCase(Locale.getDefault());
				if (nameL.startsWith(filterL)) {
					list.add(service);
				}
			}
		}
		return list;
	}

	/**
	 * Sorts Services list
	 */
	public void sort() {
		// NO_SORT falls to the default branch and leaves the order unchanged. Both comparisons use
		// case-sensitive string order, so mnemo "10" sorts before "2".
		switch (Static.getConstants().SERVICE_SORT()) {
		case SERVICE_MNEMO:
			Collections.sort(list, new Comparator<Service>() {
				@Override
				public int compare(Service s1, Service s2) {
					return s1.getMnemo().compareTo(s2.getMnemo());
				}
			});
			break;
		case SERVICE_NAME:
			Collections.sort(list, new Comparator<Service>() {
				@Override
				public int compare(Service s1, Service s2) {
					return s1.getName().compareTo(s2.getName());
				}
			});
			break;
		default:
			break;
		}
	}
}
