/*
 * Builds the list of departure times from the web service object's "timeDatas" array, appending
 * one TimeData per element after the base class initialisation.
 */
package com.gallevan.lorderio.core.data;

import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.utils.WSObject;

import java.util.List;

/**
 *
 * List of bus departure time
 *
 */
public class TimeDataList extends BTList<TimeData> {

	private static final long serialVersionUID = -7278395841762221510L;

	public TimeDataList() {
		// With this off, the list is not managed by the data cache.
		cacheActive = false;
	}

	@Override
	public List<TimeData> getList() {
		return list;
	}

	@Override
	public void initFromWSObject(final WSObject obj) throws BTWSDataException {
		super.initFromWSObject(obj);
		for (WSObject cur : obj.getObjectArray("timeDatas")) {
			TimeData t = new TimeData();
			t.initFromWSObject(cur);
			list.add(t);
		}
	}

	@Override
	public int getDataId() {
		return 0;
	}

}
