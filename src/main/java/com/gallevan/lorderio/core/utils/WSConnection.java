/*
 * Runs one web service call as an Android AsyncTask and reports its life cycle to an
 * IWSConnectionDelegate. Each static call builds a WSRequest from a function name, a DataProvider
 * data id and optional parameters, and wraps it in a new WSConnection. doInBackground checks the
 * network, signs the URL with an hourly MD5 key, reads the whole HTTP body and parses it as JSON.
 * A failure is stored in a field instead of being thrown. onPostExecute then reads that field on
 * the UI thread and calls either connectionOK with a WSResponse, or connectionException.
 */
package com.gallevan.lorderio.core.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.Logger;
import com.gallevan.lorderio.core.Static;
import com.gallevan.lorderio.core.data.Preferences;
import com.gallevan.lorderio.core.exceptions.BTWSConnectException;
import com.gallevan.lorderio.core.exceptions.BTWSException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Dictionary;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Manage a Web service connection 
 * 
 * Send the HTTP request asynchronously
 * 
 * @see IWSConnectionDelegate
 *
 */
public class WSConnection extends AsyncTask<WSRequest, Integer, WSObject> {

	
	// JSON param
	public static String WS_PARAM_KEY = "key";
	/**
	 * These names become the query keys for the called function and the hourly key in every
	 * request URL.
	 */
	public static String WS_PARAM_FUNCTION = "function";	
	
	
	// WS function
	public static String WS_FUNCTION_TOPOID = "getTopoId";
	public static String WS_FUNCTION_SERVICES = "getServices";
	public static String WS_FUNCTION_SERVICE_POINTS = "getServicePoints";
	public static String WS_FUNCTION_DESTS = "getDests";
	public static String WS_FUNCTION_BUSSTOPS = "getBusStops";
	public static String WS_FUNCTION_BUSTIMES = "getBusTimes";
	public static String WS_FUNCTION_DISRUPTIONS = "getDisruptions";

	
	// Request sent
	private WSRequest request;
	/**
	 * Receives connectionStart, connexionProgress, connectionOK and connectionException, all from
	 * AsyncTask callbacks that run on the UI thread.
	 */
	private IWSConnectionDelegate delegate;
	
	// Error if exception on connection
	private Exception exception;
	
	
	/**
	 * Constructor
	 * 
	 * Initialization of connection parameters
	 * 
	 * @param delegate 	- Object which needs to be notify or execution
	 * @param request 	- HTTP request
	 */
	protected WSConnection(IWSConnectionDelegate delegate, WSRequest request)
    {
	    super();
	    // The request is kept here because onPreExecute, onPostExecute and onCancelled report it
	    // back to the delegate, and the varargs copy exists only in doInBackground.
	    this.request = request;
	    this.delegate = delegate;
    }

	
	/**
	 * Execute process
	 */
	protected void doConnection()
	{
		// An AsyncTask can be executed only once, so each static call below builds a fresh
		// WSConnection.
		execute(this.request);
	}

	
	/**
	 * Runs on a worker thread. It returns a WSObject on success, or returns null after storing the
	 * exception, so onPostExecute sees exactly one of the two.
	 */
	@Override
	protected WSObject doInBackground(WSRequest... request) {

		try
        {   
			// The connectivity check comes before any URL work, so an offline device fails fast
			// with BTWSConnectException.
			if (! Utils.checkNetworkConnection())
			{
				throw new BTWSConnectException("Network connection is down");
			}
			
			// Built request frm parameters
			String function = request[0].function;
			Dictionary<String, String> params = request[0].params;
			String encodedKey = getEncodedKey();
			
			StringBuffer urlParams = new StringBuffer();
			if (params != null)
			{
				// Parameters come from a Hashtable, so their order in the URL is not fixed. Values
				// are URL-encoded as UTF-8, but keys are appended as given.
				List<String> listParams = Collections.list(params.keys());
				for (String curKey : listParams)
				{
					urlParams.append("&" + curKey + "=" + URLEncoder.encode(params.get(curKey), "UTF-8"));
				}
			}
			// The fixed parts are joined with "&", so WS_URL() must already carry a query string.
			// The result looks like base&function=getBusTimes&key=<hex>&stopId=...&nb=...
			URL url = new URL(Static.getConstants().WS_URL() + "&" + WS_PARAM_FUNCTION + "=" +  function + "&" + WS_PARAM_KEY + "=" + encodedKey + urlParams.toString());
			// the request key is masked in the log
			Logger.log(Logger.INFO, "Connexion à l'url " + url.toString().replace(encodedKey, "***"));
			
                
			// Execute request and manage JSON response
			long timeBegin = System.currentTimeMillis();			
            HttpURLConnection urlConnexion = (HttpURLConnection) url
                    .openConnection();
            // ajout le timeout pour la connexion
            urlConnexion.setConnectTimeout(Static
                    .getConstants().WS_CONNECT_TIMEOUT()*1000);
            // ajout le timeout pour la lecture
            urlConnexion.setReadTimeout(Static
                    .getConstants().WS_CONNECT_TIMEOUT()*1000);
            try {
            	// Any status other than 200 is thrown here, then caught by the outer catch and
            	// reported through onPostExecute.
            	if (urlConnexion.getResponseCode() != HttpURLConnection.HTTP_OK)
            	{
         			throw new Exception("WS Connexion HTTP Error Code : "
         					+ urlConnexion.getResponseCode());
            		
            	}

            	// This is -1 when the server sends no length, which turns off progress reporting
            	// below.
            	int contentLength = urlConnexion.getContentLength();
        			
        		// Lire la réponse http
        		InputStreamReader in = new InputStreamReader(urlConnexion
        				.getInputStream());
        		BufferedReader reader = new BufferedReader(in);
        		StringBuffer httpRep = new StringBuffer();
        		try {
        			String cur;
        			while ((cur = reader.readLine()) != null)
        			{
        				httpRep.append(cur);
        				// progress in percent, only when the content length is known
        				if (contentLength > 0)
        				{
        					// The multiplication is done in long so that 100 times a large length
        					// cannot overflow int. For example, 1500 characters read of 3000
        					// publishes 50.
        					publishProgress((int) (100L * httpRep.length() / contentLength));
        				}
        			}
        		} finally {
        			reader.close();
        		}
        		
				long timeEnd = System.currentTimeMillis();
				Logger.log(Logger.DEBUG, "Durée connexion : " + (timeEnd-timeBegin) + "ms");
				
				try {				
					// convertir la réponse en objet JSON
					timeBegin = System.currentTimeMillis();
                	// The whole body is parsed as a single JSON object, so a body whose top level
                	// is an array or something other than an object fails here.
                	JSONObject jsonRep = new JSONObject(httpRep.toString());
    				timeEnd = System.currentTimeMillis();
    				Logger.log(Logger.DEBUG, "Create JSON object : " + (timeEnd-timeBegin) + "ms");                	
                	
                	return new WSObject(jsonRep);
                	
                } catch (Exception e){
                 // The parse failure is wrapped with its message so the delegate can tell it apart
                 // from an HTTP error.
                 throw new Exception("WS Error Parsing JSON HTTP reponse : " + e.getMessage(), e);
                }
            } finally {
            		// The connection is released whether parsing succeeds or throws.
            		urlConnexion.disconnect();
            }
        }
        catch (Exception e)
        {
    		// doInBackground cannot throw a checked exception, so the error is kept in this field
    		// for onPostExecute.
    		this.exception = e;
        	return null;
        }
	}
	

	
	@Override
	protected void onCancelled() {		
		super.onCancelled();
				
		// Cancelling skips onPostExecute, so this is the delegate's only notice in that case.
		this.delegate.connectionException(request, new BTWSException("Connection cancelled"));
	}


	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(WSObject result) {
		super.onPostExecute(result);
		
		// When no exception was stored, doInBackground returned a non-null WSObject, so result can
		// be dereferenced below.
		if (this.exception != null)
		{
			this.delegate.connectionException(this.request, new BTWSException(this.exception));
		}
		else 
		{
			WSResponse response = new WSResponse();
			try {
				// A JSON body containing a faultcode string is treated as a server-side error. It
				// still goes to connectionOK, with onError set, and not to connectionException.
				if (result.isWSError())
				{
					response.onError = true;
					response.error = result.getWSError();
				}
				else
				{
					response.onError = false;
					response.content = result;
				}
				this.delegate.connectionOK(this.request, response);
			} catch (BTWSException e) {
				// This is reached when reading the fault fields fails while the WSError is being
				// built.
				this.delegate.connectionException(this.request, e);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Runs on the UI thread before doInBackground starts.
		this.delegate.connectionStart(this.request);
	}

	
	@Override
	protected void onProgressUpdate(Integer... values) {
		// Only the first published value is used; doInBackground publishes one percentage at a
		// time.
		this.delegate.connexionProgress(this.request, values[0]);
	}

	
	/**
	 * Encoded public key to send request
	 * 
	 * @return encoded public key
	 * @throws BTWSException
	 */
	@SuppressLint("SimpleDateFormat")
	private static String getEncodedKey() throws BTWSException {

		try {
			// The key changes every hour: the formatter keeps only year to hour, and it is set to
			// GMT so the value does not depend on the device time zone.
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHH");
			//gestion du fuseau horaire pour date systeme...
			dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			// The secret from WS_KEY() is concatenated with the hour stamp, then hashed as MD5
			// using the platform default charset.
			String keyToEncode = Static.getConstants().WS_KEY() + dateFormatter.format(new Date());
					
				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.update(keyToEncode.getBytes());
				
				byte messageDigest[] = digest.digest();

				StringBuffer hexString = new StringBuffer();
				for (int i = 0; i < messageDigest.length; i++) {
					// Masking with 0xFF turns the signed byte into 0 to 255. For example, byte -1
					// becomes "ff", and 10 becomes "a" before padding.
					String hex = Integer.toHexString(0xFF & messageDigest[i]);
					
					// Padding keeps two hex digits per byte, so 16 digest bytes always give a
					// 32-character key.
					if (hex.length() == 1)
					{
						hex = "0" + hex;
					}
						
					hexString.append(hex);
			
				}
				return hexString.toString();
		} catch (Exception e) {
			throw new BTWSException(e);
		}
	}
	
	
	/***********************************************************************
	 * 
	 * WebService calls
	 * 
	 ************************************************************************/
	
	/**
	 * Get all TopoId network
	 * 
	 * @param delegate
	 */
	public static void getTopoId(IWSConnectionDelegate delegate)
	{
		// Functions without an object take no parameters beyond the function name and the key.
		WSRequest req = new WSRequest(WS_FUNCTION_TOPOID, DataProvider.DATA_ID_TOPO);
		WSConnection connect = new WSConnection(delegate, req);
		connect.doConnection();		
	}
	
	/**
	 * Get all public service sending informations
	 * 
	 * @param delegate
	 */
	public static void getServices(IWSConnectionDelegate delegate)
	{
		WSRequest req = new WSRequest(WS_FUNCTION_SERVICES, DataProvider.DATA_ID_SERVICE);
		WSConnection connect = new WSConnection(delegate, req);
		connect.doConnection();		
	}
	
	/**
	 * Get all destination network
	 * 
	 * @param delegate
	 */
	public static void getDests(IWSConnectionDelegate delegate)
	{
		WSRequest req = new WSRequest(WS_FUNCTION_DESTS, DataProvider.DATA_ID_DEST);
		WSConnection connect = new WSConnection(delegate, req);
		connect.doConnection();		
	}
	
	/**
	 * Get all stops of network
	 * 
	 * @param delegate
	 */
	public static void getBusStops(IWSConnectionDelegate delegate)
	{
		WSRequest req = new WSRequest(WS_FUNCTION_BUSSTOPS, DataProvider.DATA_ID_BUSSTOP);
		WSConnection connect = new WSConnection(delegate, req);
		connect.doConnection();		
	}

	
	/**
	 * Get disruptions affecting network
	 * 
	 * @param delegate
	 */
	public static void getDisruptions(IWSConnectionDelegate delegate)
	{
		WSRequest req = new WSRequest(WS_FUNCTION_DISRUPTIONS, DataProvider.DATA_ID_DISRUPTION);
		WSConnection connect = new WSConnection(delegate, req);
		connect.doConnection();		
	}	
	
	/**
	 * Get stops of a service
	 * 
	 * @param delegate
	 * @param serviceRef
	 */
	public static void getServicePoints(IWSConnectionDelegate delegate, String serviceRef)
	{
		WSRequest req = new WSRequest(WS_FUNCTION_SERVICE_POINTS, DataProvider.DATA_ID_SERVICE_POINT);
		// The object id is passed through the request so the delegate can tell which service the
		// answer belongs to.
		req.objectId = serviceRef;
		req.addParam("ref", serviceRef);
		WSConnection connect = new WSConnection(delegate, req);
		connect.doConnection();		
	}
	
	
	/**
	 * Get bus times (aka departures) at a stop
	 * 
	 * @param delegate
	 * @param stopId
	 */
	public static void getBusTimes(IWSConnectionDelegate delegate, String stopId)
	{
		WSRequest req = new WSRequest(WS_FUNCTION_BUSTIMES, DataProvider.DATA_ID_BUSTIME);
		req.objectId = stopId;
		req.addParam("stopId", stopId);
		// The number of departures asked for comes from the user preference each time the call is
		// made.
		req.addParam("nb",String.valueOf(Preferences.getNbDeparture()));
		WSConnection connect = new WSConnection(delegate, req);
		connect.doConnection();		
	}
}
