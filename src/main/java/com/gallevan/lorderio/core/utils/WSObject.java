package com.gallevan.lorderio.core.utils;

import com.gallevan.lorderio.core.exceptions.BTWSDataException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object returned from Web service 
 * 
 * Contains the JSON object 
 * 
 */
public class WSObject {

	// JSON Object
	protected JSONObject jsonObj;
	
	/** 
	 * Constructor 
	 * 
	 * @param jsonObj : json object which manage
	 */
	public WSObject(JSONObject jsonObj)
	{
		// jsonObj is used without a null check by every getter.
		this.jsonObj = jsonObj;
	}


	/**
	 * Get json element as string format
	 * 
	 * @param name
	 * @return json element
	 * @throws BTWSDataException
	 */
	public String getString(String name) throws BTWSDataException
	{
		try 
		{
			// An absent key gives null instead of an exception. A present value that cannot be
			// read as this type raises BTWSDataException.
			return jsonObj.has(name) ? jsonObj.getString(name) : null;
		} 
		catch (JSONException e)
		{
			throw new BTWSDataException("WS Data parse error", e);
		}
	}

	
	/**
	 * Get json element as integer format
	 * 
	 * @param name
	 * @return json element
	 * @throws BTWSDataException
	 */	
	public Integer getInt(String name) throws BTWSDataException
	{
		try 
		{
			// Callers must check for null before unboxing.
			return jsonObj.has(name) ? jsonObj.getInt(name) : null;
		} 
		catch (JSONException e)
		{
			throw new BTWSDataException("WS Data parse error", e);
		}	
	}

	
	
	/**
	 * Get json element as long format
	 * 
	 * @param name
	 * @return json element
	 * @throws BTWSDataException
	 */
	public Long getLong(String name) throws BTWSDataException
	{
		try 
		{
			return jsonObj.has(name) ? jsonObj.getLong(name) : null;
		} 
		catch (JSONException e)
		{
			throw new BTWSDataException("WS Data parse error", e);
		}	
	}
	

	/**
	 * Get json element as float format
	 * 
	 * @param name
	 * @return json element
	 * @throws BTWSDataException
	 */
	public Float getFloat(String name) throws BTWSDataException
	{
		try 
		{
			// The double is narrowed to float, which can lose precision.
			return jsonObj.has(name) ? (float)jsonObj.getDouble(name) : null;
		} 
		catch (JSONException e)
		{
			throw new BTWSDataException("WS Data parse error", e);
		}	
	}
	
	
	/**
	 * Get json element as boolean format
	 * 
	 * @param name
	 * @return json element
	 * @throws BTWSDataException
	 */
	public Boolean getBoolean(String name) throws BTWSDataException
	{
		try 
		{
			return jsonObj.has(name)?  jsonObj.getBoolean(name) : null;
		} 
		catch (JSONException e)
		{
			throw new BTWSDataException("WS Data parse error", e);
		}	
	}
	
	
	/**
	 * Get json element as array of strings format
	 * 
	 * @param name
	 * @return json element
	 * @throws BTWSDataException
	 */
	public List<String> getStringArray(String name) throws BTWSDataException
	{
		try 
		{
			List<String> list  = null;
			// An absent key gives null and an empty array gives an empty list, so callers can tell
			// the two apart.
			if (jsonObj.has(name))
			{
				list = new ArrayList<String>();				
				JSONArray jsonArray= jsonObj.getJSONArray(name);
				for (int i = 0 ; i < jsonArray.length() ; i++)
				{
					list.add(jsonArray.getString(i));
				}
			}
			return list;
		} 
		catch (JSONException e)
		{
			throw new BTWSDataException("WS Data parse error", e);
		}	
	}
	
	/**
	 * Get a cursor of WSobjects
	 * 
	 * @param name
	 * @return json element
	 * @throws BTWSDataException
	 */
	public List<WSObject> getObjectArray(String name) throws BTWSDataException
	{
		try 
		{
			List<WSObject> list  = null;
			if (jsonObj.has(name))
			{
				list = new ArrayList<WSObject>();				
				JSONArray jsonArray= jsonObj.getJSONArray(name);
				for (int i = 0 ; i < jsonArray.length() ; i++)
				{
					// Any element that is not an object makes the whole call fail.
					list.add(new WSObject(jsonArray.getJSONObject(i)));
				}
			}
			return list;
		} 
		catch (JSONException e)
		{
			throw new BTWSDataException("WS Data parse error", e);
		}	
	}
	

	/**
	 * Is web service error
	 * 
	 * @return is web service error
	 */
	public boolean isWSError()
	{
		try 
		{
			// Only the presence of a readable faultcode decides the result; its value is not
			// checked.
			jsonObj.getString("faultcode");
			return true;
		} 
		catch (JSONException e)
		{
			return false;
		}	
	}
	
	/**
	 * Generate web service error
	 * 
	 * @return WSError : web service error contains in json object
	 * @throws BTWSDataException
	 */
	public WSError getWSError() throws BTWSDataException
	{
		// null when the object holds no fault.
		WSError e = null;
		if (isWSError())
		{
			e = new WSError();
			e.initFromWSObject(this);
		}
		
		return e;
	}
}
