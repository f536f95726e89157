/*
 * Describes a web service fault, either read from a JSON body that carries faultcode, or built
 * locally from a connection or system exception. showError maps faultCode to a localized title and
 * message and shows them in an alert, falling back to an "unknown error" text. Server codes are
 * compared against the constants from Static.getConstants().
 */
package com.gallevan.lorderio.core.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.gallevan.lorderio.core.Logger;
import com.gallevan.lorderio.core.R;
import com.gallevan.lorderio.core.Static;
import com.gallevan.lorderio.core.data.BTObject;
import com.gallevan.lorderio.core.exceptions.BTException;
import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.views.WSCommonViews;

/**
 * Web service error
 * 
 * Contains the error description 
 * 
 */
public class WSError extends BTObject {

	
	private static final long serialVersionUID = 5134213613436901799L;
	
	// Error description
	public String faultCode;
	public String faultString; 
	public int faultErrorId;	
	public String detail;
	 
	
	@Override
	public String getObjectId() {
	    // The fault code serves as the object id, so two errors with the same code share an id.
	    return this.faultCode;
	}
	
	@Override
	public void initFromWSObject(WSObject obj) throws BTWSDataException {
		
		// Each absent key leaves its field null, because WSObject.getString returns null for
		// missing names. faultErrorId is not filled here and stays 0.
		this.faultString = obj.getString("faultstring");
		this.faultCode = obj.getString("faultcode");
		this.detail = obj.getString("detail");
	}


	@Override
	public String toString() {
		return "FaultCode: " + this.faultCode + ", faultString: " + this.faultString + ", detail: " + this.detail;
	}


	/**
	 * Create WSError from BTException
	 * 
	 * @param e : exception
	 */
	public void initFromConnectException(BTException e)
	{
		Logger.log(e);
		// CONNECT_ERROR marks the error as local, so showError shows the connection-error texts
		// for it instead of the server ones.
		this.faultCode = Static.getConstants().CONNECT_ERROR();
		this.faultString = "An unexpected error occurred.";
		// The resource id is set for local errors only; errors read from JSON keep 0.
		this.faultErrorId = R.string.ws_error_content_unexpected_error;
		this.detail= e.getMessage();
	}	
	

	
	/**
	 * Create WSError from BTException
	 * 
	 * @param e : exception
	 */
	public void initFromSystemException(BTException e)
	{
		Logger.log(e);
		// This differs from initFromConnectException only in the fault code, which makes showError
		// choose the application-error texts.
		this.faultCode = Static.getConstants().SYSTEM_ERROR();
		this.faultString = "An unexpected error occurred.";
		this.faultErrorId = R.string.ws_error_content_unexpected_error;
		this.detail = e.getMessage();
	}
	
	/**
	 * Show an alert with the WSError contents 
	 * 
	 * @param ctx : context to show alert box
	 */
	public void showError(Context ctx, DialogInterface.OnClickListener okListener)
	{
		Logger.log(Logger.ERROR, "WS Error : " + this);

		// These defaults stay in place when faultCode is null.
		String title = ctx.getResources().getString(R.string.ws_error_title_unknow_error);
		String content = ctx.getResources().getString(R.string.ws_error_content_unknow_error);
		
		if (this.faultCode != null)
		{
			if (this.faultCode.compareTo(Static.getConstants().SYSTEM_ERROR()) == 0)
			{
				title = ctx.getResources().getString(R.string.ws_error_title_application_error);
				content = ctx.getResources().getString(R.string.ws_error_content_unexpected_error);
			}
			else if (this.faultCode.compareTo(Static.getConstants().CONNECT_ERROR()) == 0)
			{
				title = ctx.getResources().getString(R.string.ws_error_title_connection_error);
				content = ctx.getResources().getString(R.string.ws_error_content_connection_error);
				
			}
			else
			{
				// Every other code, including unrecognised ones, gets the server-error title. An
				// unrecognised code keeps the unknown-error content.
				title = ctx.getResources().getString(R.string.ws_error_title_bustime_server_error);
				
				if (this.faultCode.compareTo(Static.getConstants().WS_INVALID_APP_KEY()) == 0)
				{
					content = ctx.getResources().getString(R.string.ws_error_content_invalid_request);
				}
				else if (this.faultCode.compareTo(Static.getConstants().WS_INVALID_PARAMETER()) == 0)
				{
					// The "(1)" and "(2)" suffixes tell invalid parameter apart from processing
					// error, since both share the same base text.
					content = ctx.getResources().getString(R.string.ws_error_title_bustime_server_error_encoutered) + " (1).";
				}
				else if (this.faultCode.compareTo(Static.getConstants().WS_PROCESSING_ERROR()) == 0)
				{
					content = ctx.getResources().getString(R.string.ws_error_title_bustime_server_error_encoutered) + " (2).";
				}
				else if (this.faultCode.compareTo(Static.getConstants().WS_SYSTEM_MAINTENANCE()) == 0)
				{
					content = ctx.getResources().getString(R.string.ws_error_title_bustime_server_error_maintenance);
				}
				else if (this.faultCode.compareTo(Static.getConstants().WS_SYSTEM_OVERLOADED()) == 0)
				{
					content = ctx.getResources().getString(R.string.ws_error_title_bustime_server_error_overloaded);
				}
			}
		}
		// The listener is passed through as given; the single-argument overload below passes null.
		WSCommonViews.showAlert(ctx, title, content, okListener);
	}
	
	public void showError(Context ctx)
	{
		// This calls the two-argument version with no OK listener.
		showError(ctx, null);
	}
	
}
