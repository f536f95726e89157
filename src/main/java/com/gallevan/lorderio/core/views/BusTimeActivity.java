/*
 * Shows upcoming departures for one bus stop, grouped per service in an expandable list, and can
 * refresh them on a timer. loadBusTimes asks the DataProvider for times with this activity as its
 * IDataProviderDelegate; the callbacks below take the answers. startLoading shows a progress
 * dialog, and dataLoaded or dataLoadedWithError dismiss it. dataLoaded builds a group row from
 * each service's first departure and child rows from the rest, may request disruptions (handled by
 * the same callback under another data id) and may play an arrival alert. The timeIsLoading and
 * isRefresh flags keep timer refreshes in step with these callbacks.
 */
package com.gallevan.lorderio.core.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.IDataProviderDelegate;
import com.gallevan.lorderio.core.R;
import com.gallevan.lorderio.core.Static;
import com.gallevan.lorderio.core.data.BusStop;
import com.gallevan.lorderio.core.data.BusTime;
import com.gallevan.lorderio.core.data.BusTimeList;
import com.gallevan.lorderio.core.data.Disruption;
import com.gallevan.lorderio.core.data.Preferences;
import com.gallevan.lorderio.core.data.TimeData;
import com.gallevan.lorderio.core.utils.Utils;
import com.gallevan.lorderio.core.utils.WSError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusTimeActivity extends FragmentActivity implements IDataProviderDelegate {
	
	
	/**
	 * Intent extra key for the stop id; BusStopSearchActivity sets it and onCreate reads it.
	 */
	final static public String EXTRA_BUS_STOP_CODE = "com.gallevan.lorderio.BUS_STOP_CODE";
	
	// View component
	BusTimeList timeList;
	/**
	 * Assigned only in startLoading for bus-time loads and dismissed in both completion callbacks.
	 */
	ProgressDialog loadingProgress;
	
	/**
	 * Stop id and name are kept in saved state, so a recreated activity skips the intent and the
	 * provider lookup.
	 */
	String stopId;
	String stopName;
	
	// Status flags
	boolean timeIsLoading;
	/**
	 * True while a timer-triggered load is in flight; it suppresses the disruption request and the
	 * no-departure alert for that load and is cleared in both completion callbacks.
	 */
	boolean isRefresh;
	
	// Refresh strategy
	private static final int REFRESH_MSG_ID = 1;
	/**
	 * The handler is static, so each onResume with auto refresh replaces it. It reaches the
	 * activity only through a weak reference.
	 */
	private static RefreshHandler refreshHandler;
	/**
	 * Read once in onCreate; onResume and onPause start and stop the timer only when it is set.
	 */
	boolean autoRefresh;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_time);
        
        WSCommonViews.setDefaultActivityOptions(this);
        
        // Data provider initialisation
        DataProvider.getInstance().checkAndLoadData(this);
        
        // Get bus stop info
        // Restore from saved state if available, otherwise read it from the intent
    	if (savedInstanceState != null) {
    		stopId = savedInstanceState.getString("STOP_ID");
    		stopName = savedInstanceState.getString("STOP_NAME");
    	} else {
    		stopId = getIntent().getStringExtra(EXTRA_BUS_STOP_CODE);
    		BusStop curStop = DataProvider.getInstance().getBusStops().getBusStopFromStopId(stopId);
    		// An unknown stop id leaves the name empty instead of failing.
    		stopName = (curStop != null) ? curStop.getName() : "";
    	}
    	
    	TextView headerText1 = (TextView)findViewById(R.id.timeHeaderText1);
    	headerText1.setText(stopName);
    	TextView headerText2 = (TextView)findViewById(R.id.timeHeaderText2);
    	headerText2.setText(stopId);
        
        // Initialize status flags
        timeIsLoading = false;
        isRefresh = false;
        
        // Load bus stop data
        loadBusTimes();
        // Read after loadBusTimes, but onResume follows onCreate, so the flag is set before any
        // timer is posted.
        autoRefresh = Preferences.getAutoRefresh();
    }    
	
	@Override
	protected void onPause() {
	    super.onPause();
	    if (autoRefresh) {
	    	// Removes pending runs of refreshTask; the next onResume creates a new handler and
	    	// posts it again.
	    	refreshHandler.removeCallbacks(refreshTask);
	    }
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    if (autoRefresh) {
	    	refreshHandler = new RefreshHandler(this);
	    	// The preference value is multiplied by 1000 for postDelayed's milliseconds; e.g. 30
	    	// gives a 30000 ms wait before the first refresh.
	    	refreshHandler.postDelayed(refreshTask, Preferences.getRefreshFreq() * 1000);
	    }
	}
	    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys must match the ones read in onCreate.
		outState.putString("STOP_ID", stopId);
		outState.putString("STOP_NAME", stopName);
	}
    
	public void loadBusTimes() {
		DataProvider.getInstance().requestBusTimes(this, stopId);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_bus_time, menu);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        	MenuItem item = menu.findItem(R.id.menu_home);
        	if (item != null) item.setVisible(false);
        }
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
    	boolean isFound = true;
    	
    	if (id == R.id.menu_home || id == android.R.id.home) {
        	NavUtils.navigateUpFromSameTask(this);
        } else {
        	// Refresh, favorite and map items run their action here, then the item is still passed
        	// to the superclass, whose result is returned.
        	if (id == R.id.menu_refresh) {
				loadBusTimes();
			} else if (id == R.id.menu_favorite) {
				goAddFavorite();
			} else if (id == R.id.menu_show_on_map) {
				goOnMap();
			}
			isFound = super.onOptionsItemSelected(item);
		}
        
        return isFound;
    }

	@Override
	public void startLoading(int dataId) {
		// Bus times data
		if (dataId == DataProvider.DATA_ID_BUSTIME) {
			// Indeterminate dialog with an empty title; the message is the departure string
			// followed by " ...".
			loadingProgress = ProgressDialog.show(this, "",
					getResources().getString(R.string.progress_dialog_departure) + " ...", true);
			
			timeIsLoading = true;
		}
	}

	@Override
	public void startLoadingFromWeb(int dataId) {
		// Not used
	}

	@Override
	public void dataLoaded(int dataId, String objectId) {
		if (dataId == DataProvider.DATA_ID_BUSTIME) {
			// Needs startLoading to have run for this load, since loadingProgress is assigned only
			// there.
			loadingProgress.dismiss();

			// Get bus time data
			timeList = DataProvider.getInstance().getBusTimes();
			ExpandableListView listView = (ExpandableListView)findViewById(R.id.timeListView);
        	
			// Set footer view
			if (timeList.size() > 0) {
				View footer = getLayoutInflater().inflate(R.layout.bt_time_list_footer, null);
				// The footer is inflated on each non-empty load but attached only once, so
				// repeated refreshes don't stack footers.
				if (listView.getFooterViewsCount() == 0) listView.addFooterView(footer, null, false);
			}
			
			List<Map<String, String>> groupMap = new ArrayList<Map<String, String>>();
			List<List<Map<String, String>>> timeMap = new ArrayList<List<Map<String, String>>>();
			
	    	// The sort preference is read on every load, so a changed setting applies at the next
	    	// refresh.
	    	if (Preferences.getSortBy() == Static.getConstants().TIME_SORT_BY_SERVICE()) {
	    		timeList.sortByService();
	    	} else {
	    		timeList.sortByArrivalTime();
	    	}
	    	
	    	for (BusTime time : timeList.getList()) {
	    		Map<String, String> curGroupMap = new HashMap<String, String>();
	    		curGroupMap.put("SERVICE", time.getMnemoService());
	    		// Index 0 is the next departure and becomes the group row, so every BusTime needs
	    		// at least one TimeData.
	    		TimeData firstData = time.getTimeDatas().getObjectFromIndex(0);
	    		curGroupMap.put("DEST", firstData.getDisplayDest());
	    		curGroupMap.put("TIME", firstData.getTimeDisplay());
	    		curGroupMap.put("HAS_LOW_FLOOR", String.valueOf(firstData.hasLowFloorAccess()));
	    		curGroupMap.put("IS_FROM_TIMETABLE", String.valueOf(firstData.isFromTimeTable()));
	    		
   				List<Map<String, String>> curTime = new ArrayList<Map<String, String>>();
   				// Children start at index 1, so a service with three departures gives one group
   				// row and two child rows; groupMap and timeMap grow together so their indexes stay
   				// aligned.
   				for (int i = 1; i < time.getTimeDatas().size(); i++) {
   					TimeData timeData = time.getTimeDatas().getObjectFromIndex(i);
   					Map<String, String> curTimeMap = new HashMap<String, String>();
   					curTimeMap.put("DEST", timeData.getDisplayDest());
   					curTimeMap.put("TIME", timeData.getTimeDisplay());
   					curTimeMap.put("HAS_LOW_FLOOR", String.valueOf(timeData.hasLowFloorAccess()));
   					curTimeMap.put("IS_FROM_TIMETABLE", String.valueOf(timeData.isFromTimeTable()));
   					curTime.add(curTimeMap);
   				}
   				timeMap.add(curTime);
   				groupMap.add(curGroupMap);
	    	}
	    	
	    	// Create adapter to manage result
			BusTimeListAdapter listAdapter = new BusTimeListAdapter(
				this,
				groupMap, 
				R.layout.bt_time_list_main,
				new String[] {"SERVICE", "DEST", "TIME"},
				new int[] {R.id.textService, R.id.textDest, R.id.textMin},
				timeMap,
				R.layout.bt_time_list_other,
				new String[] {"DEST", "TIME"},
				new int[] {R.id.textDest, R.id.textMin}
		    );
			// Each load installs a new adapter, replacing the previous rows.
			listView.setAdapter(listAdapter);
			listView.refreshDrawableState();
			
			// Get disruption infos
			if (!isRefresh && timeList.hasDisruptionsFlag()) {
				// Disruptions are fetched only on non-timer loads and only when the time list
				// flags them; the answer arrives in the DATA_ID_DISRUPTION branch below.
				DataProvider.getInstance().requestDisruptions(this);
			}
			
			// Show alert if no departure
			if (timeList.size() == 0 && !isRefresh) {
				// An empty result alerts only outside timer refreshes, so auto refresh doesn't
				// keep opening this dialog.
				WSCommonViews.showAlert(
						this,
						"",
						getResources().getString(R.string.dialog_no_departure));
			}
			
			// Reset status flags
			timeIsLoading = false;
			// Cleared only after the checks above, which still need this load's isRefresh value.
			isRefresh = false;
			
			// Alert sound before arrival
			int arrivalSound = Preferences.getArrivalSound();
			// Zero or less turns the alert off. Only each service's next departure is checked, and
			// the loop stops at the first match, so sound and vibration fire at most once per
			// load; e.g. with 5, a service due in 3 minutes triggers them.
			if (arrivalSound > 0) {
				for (BusTime time : timeList.getList()) {
					if (time.getTimeDatas().getObjectFromIndex(0).getMinutes() <= arrivalSound) {
						Utils.playSound(this, R.raw.departure_alert);
						Utils.vibrate(this);
						break;
					}
				}
			}
		} else if (dataId == DataProvider.DATA_ID_DISRUPTION) {
			// Uses timeList from the last bus-time load; each valid disruption that affects it
			// gets its own dialog fragment, so several can be shown at once.
			for (Disruption dis : DataProvider.getInstance().getValidDisruptions()) {
				if (timeList.isDisruptionAffected(dis)) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					DisruptionAlert alert = new DisruptionAlert();
					alert.setDisruption(dis);
					alert.show(fragmentManager, "Disruption");
				}
			}
		}
	}

	@Override
	public void dataLoadedWithError(int dataId, WSError error) {
		// Bus times data
		if (dataId == DataProvider.DATA_ID_BUSTIME) {
			// Same cleanup as a successful load, so the next timer tick can start a new request.
			loadingProgress.dismiss();
			error.showError(this);
			
			// Reset status flags
			timeIsLoading = false;
			isRefresh = false;
		}
	}
	
	/**
     * Refresh task timer
     */
    private Runnable refreshTask = new Runnable()
    {
       @Override
       public void run()
       {
          // The runnable doesn't refresh by itself; it messages the handler, which reaches the
          // activity through its weak reference, then posts itself again so the cycle repeats
          // until onPause removes it.
          refreshHandler.sendEmptyMessage(REFRESH_MSG_ID);
          refreshHandler.postDelayed(this, Preferences.getRefreshFreq() * 1000);
       }
    };
    
    public void doRefresh() {
		// Skips a tick while a load is running, so timer refreshes never overlap a pending
		// request.
		if (!timeIsLoading) {
			isRefresh = true;
			loadBusTimes();
		}
	}
    
    public void goAddFavorite() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// CODE mode opens the editable favorite popup prefilled with this stop; NAME mode adds the
		// favorite directly and shows a toast; any other mode does nothing.
		switch(Static.getConstants().QUICK_SEARCH_MODE()) {
			case CODE:
				FavoritePopup popup = new FavoritePopup();
				popup.initWithValues(stopName, stopId);
				popup.show(fragmentManager, "Favorite");
				break;
			case NAME:
				DataProvider.getInstance().addFavorite(stopName, stopId);
				Toast.makeText(getApplicationContext(), R.string.favoriteAddedMessage, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
		}
	}
    
    /**
	 * Handle Action button to go on map view
	 */
	public void goOnMap() {
		// When MapActivity.isGooglePlayAvailable returns false, an error alert is shown instead of
		// opening the map.
		if (MapActivity.isGooglePlayAvailable(this)) {
			Intent intent = new Intent(this, MapActivity.class);
			intent.putExtra(MapActivity.EXTRA_SELECTED_BUS_STOP_CODE, stopId);
			startActivity(intent);
		} else {
			WSCommonViews.showAlert(
					this,
					getResources().getString(R.string.dialog_title_error),
					getString(R.string.error_google_map_not_available));
		}
	}
    
    // Use message handler to avoid memory leak
  	private static class RefreshHandler extends Handler
      {
          /**
           * A cleared reference turns a pending refresh message into a no-op.
           */
          private final WeakReference<BusTimeActivity> mActivity; 

          RefreshHandler(BusTimeActivity activity) { 
        	  mActivity = new WeakReference<BusTimeActivity>(activity); 
          }
          @Override 
          public void handleMessage(Message msg)
          {
              switch (msg.what)
              {	
                  case REFRESH_MSG_ID:
                  {
                	  BusTimeActivity curActivity = mActivity.get();
                	  if (curActivity != null) curActivity.doRefresh();
                	  break;
                  }
                  // Other message ids get the default Handler behaviour.
                  default:
                      super.handleMessage(msg);
              }
          }                               
  	}
	
}
