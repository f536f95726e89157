package com.gallevan.lorderio.core.data;

import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.utils.WSObject;

/**
 * Bus service
 */
public class Service extends BTObject {

	private static final long serialVersionUID = -7378141066952581535L;
	private String ref = "";
	private String operatorId = "";
	private String mnemo = "";
	private String name = "";
	private BTRefList dests = new BTRefList();

	/* Use for app purpose only */
	public boolean selected = false;

	public Service() {
	}

	/**
	 * @return the ref
	 */
	public String getRef() {
		return ref;
	}

	/**
	 * @param ref
	 *            the ref to set
	 */
	public void setRef(String ref) {
		if (ref != null) {
			this.ref = ref;
		}
	}

	/**
	 * @return the operatorId
	 */
	public String getOperatorId() {
		return operatorId;
	}

	/**
	 * @param operatorId
	 *            the operatorId to set
	 */
	public void setOperatorId(String operatorId) {
		if (operatorId != null) {
			this.operatorId = operatorId;
		}
	}

	/**
	 * the short number
	 */
	public String getMnemo() {
		return mnemo;
	}

	/**
	 * @param mnemo
	 *            the mnemo to set
	 */
	public void setMnemo(String mnemo) {
		if (mnemo != null) {
			this.mnemo = mnemo;
		}
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		if (name != null) {
			this.name = name;
		}
	}

	/**
	 * @return the dests
	 */
	public BTRefList getDests() {
		return dests;
	}

	/**
	 * @param dests
	 *            the dests to set
	 */
	public void setDests(BTRefList dests) {
		this.dests = dests;
	}

	@Override
	public String getObjectId() {
		// The ref is the key used to identify a service in lists.
		return ref;
	}

	@Override
	public void initFromWSObject(final WSObject obj) throws BTWSDataException {
		ref = obj.getString("ref");
		operatorId = obj.getString("operatorId");
		mnemo = obj.getString("mnemo");
		name = obj.getString("name");
		// Appends to the existing dests; a second call adds the same refs again.
		for (String dest : obj.getStringArray("dests")) {
			dests.addObject(dest);
		}
	}

	@Override
	public String toString() {
		// Mnemo alone when the name is empty, e.g. "12"; otherwise "12 - Main".
		return (name.compareTo("") == 0) ? mnemo : mnemo + " - " + name;
	}
}
