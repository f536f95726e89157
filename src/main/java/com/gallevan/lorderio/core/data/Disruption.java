package com.gallevan.lorderio.core.data;

import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.utils.WSObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A disruption message. type: 1 global, 2 services, 3 stops (targets hold service or stop refs);
 * level: 1 info, 2 minimal, 3 major.
 */
public class Disruption extends BTObject {

	private static final long serialVersionUID = -3056387440981624317L;
	private String ref = "";
	private int type = 0;
	private int level = 0;
	private BTRefList targets = new BTRefList();
	private String message = "";
	private Date validUntil = null;

	public int getType() {
		return type;
	}

	public int getLevel() {
		return level;
	}

	public BTRefList getTargets() {
		return targets;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * @return the end of the disruption, null when it has none
	 */
	public Date getValidUntil() {
		return validUntil;
	}

	@Override
	public String getObjectId() {
		// The ref is the id kept by the "don't show again" memo list.
		return ref;
	}

	@Override
	public void initFromWSObject(final WSObject obj) throws BTWSDataException {
		ref = obj.getString("ref");
		type = obj.getInt("type");
		level = obj.getInt("level");
		for (String target : obj.getStringArray("targets")) {
			targets.addObject(target);
		}
		message = obj.getString("message");
		// Absent means no end; the web service sends the date as "yyyy-MM-dd HH:mm:ss".
		String until = obj.getString("validUntil");
		try {
			validUntil = (until == null) ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(until);
		} catch (ParseException e) {
			throw new BTWSDataException("WS Data parse error", e);
		}
	}
}
