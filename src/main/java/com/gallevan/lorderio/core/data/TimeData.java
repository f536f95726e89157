package com.gallevan.lorderio.core.data;

import com.gallevan.lorderio.core.Static;
import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.utils.WSObject;

/**
 * Departure time data for a time list view or a stop
 */
public class TimeData extends BTObject {

	private static final long serialVersionUID = 5258321079009228116L;
	private String refDest = "0";
	private String nameDest = "";
	private int day = 0;
	private String time = "";
	private int minutes = 0;
	private String reliability = "";
	private String type = "";
	private String terminus = "0";
	private String journeyId = "";
	private String busId = "";

	/**
	 * @return the refDest
	 */
	public String getRefDest() {
		return refDest;
	}

	/**
	 * @param refDest the refDest to set
	 */
	public void setRefDest(String refDest) {
		if (refDest != null) {
			this.refDest = refDest;
		}
	}

	/**
	 * @return the nameDest
	 */
	public String getNameDest() {
		return nameDest;
	}

	/**
	 * @param nameDest the nameDest to set
	 */
	public void setNameDest(String nameDest) {
		if (nameDest != null) {
			this.nameDest = nameDest;
		}
	}

	/**
	 * @return the day
	 */
	public int getDay() {
		return day;
	}

	/**
	 * @param day the day to set
	 */
	public void setDay(int day) {
		this.day = day;
	}

	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}

	/**
	 * @param time the time to set
	 */
	public void setTime(String time) {
		if (time != null) {
			this.time = time;
		}
	}

	/**
	 * @return the minutes
	 */
	public int getMinutes() {
		return minutes;
	}

	/**
	 * @param minutes the minutes to set
	 */
	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	/**
	 * @return the reliability
	 */
	public String getReliability() {
		return reliability;
	}

	/**
	 * @param reliability the reliability to set
	 */
	public void setReliability(String reliability) {
		if (reliability != null) {
			this.reliability = reliability;
		}
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		if (type != null) {
			this.type = type;
		}
	}

	/**
	 * @return the terminus
	 */
	public String getTerminus() {
		return terminus;
	}

	/**
	 * @param terminus the terminus to set
	 */
	public void setTerminus(String terminus) {
		this.terminus = terminus;
	}

	/**
	 * @return the journeyId
	 */
	public String getJourneyId() {
		return journeyId;
	}

	/**
	 * @param journeyId the journeyId to set
	 */
	public void setJourneyId(String journeyId) {
		if (journeyId != null) {
			this.journeyId = journeyId;
		}
	}

	/**
	 * @return the busId
	 */
	public String getBusId() {
		return busId;
	}

	/**
	 * @param busId the busId to set
	 */
	public void setBusId(String busId) {
		if (busId != null) {
			this.busId = busId;
		}
	}

	@Override
	public String toString() {
		return "jour : " + day + ", time : " + time + ", minutes : " + minutes + ", reliability : " + reliability + ", type : " + type + ", terminus : " + terminus + ", id course : " + journeyId + ", id bus : " + busId;
	}

	@Override
	public String getObjectId() {
		// The journey id is the key for this entry.
		return journeyId;
	}

	@Override
	public void initFromWSObject(final WSObject obj) throws BTWSDataException {
		refDest = obj.getString("refDest");
		nameDest = obj.getString("nameDest");
		day = obj.getInt("day");
		time = obj.getString("time");
		minutes = obj.getInt("minutes");
		reliability = obj.getString("reliability");
		type = obj.getString("type");
		terminus = obj.getString("terminus");
		journeyId = obj.getString("journeyId");
		busId = obj.getString("busId");
	}

	/**
	 * @return String representation of displayed time, i.e Due or minutes
	 */
	public String getTimeDisplay() {
		// Covers 2 minutes or less, including 0 and negative values.
		if (minutes <= 2)
			return Static.getConstants().TIME_DUE();

		// E.g. 15 gives "15" followed by DISPLAY_MINUTES(); from 60 on the time text is shown.
		if (minutes < 60)
			return String.valueOf(minutes) + Static.getConstants().DISPLAY_MINUTES();

		return time;
	}

	/**
	 * @return String representation of destination when using name
	 */
	public String getDisplayDest() {
		// Part route wins over diverted; the destination name shows only when neither applies.
		return isPartRoute() ? "Part route" : isDiverted() ? "Service Diverted" : nameDest;
	}

	/**
	 * @return Partial route
	 */
	public boolean isPartRoute() {
		return type.compareTo("P") == 0;
	}

	/**
	 * @return Diverted service
	 */
	public boolean isDiverted() {
		// Reliability holds one code, so diverted, timetable and low-floor flags are mutually
		// exclusive.
		return reliability.compareTo("V") == 0;
	}

	/**
	 * @return Time obtained from time table
	 */
	public boolean isFromTimeTable() {
		return reliability.compareTo("T") == 0;
	}

	/**
	 * @return Bus access for low mobility
	 */
	public boolean hasLowFloorAccess() {
		return reliability.compareTo("H") == 0;
	}
}
