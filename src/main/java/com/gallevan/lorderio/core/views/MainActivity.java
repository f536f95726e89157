/*
 * Main menu screen whose button handlers open the search, map, tools and settings screens. Each
 * handler wraps the start in a catch that shows the failure as an error dialog. On creation it
 * asks the data provider to check and load data. On the first resume after launch, once data
 * loading is no longer flagged, it may open the favourites search and then runs an update check.
 * The check requests the topo id from the web service with this activity as delegate. If the reply
 * reports an update, a flag on the application is set and the menu is rebuilt so the tools item
 * shows an update icon.
 */
package com.gallevan.lorderio.core.views;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.R;
import com.gallevan.lorderio.core.Static;
import com.gallevan.lorderio.core.data.Preferences;
import com.gallevan.lorderio.core.data.TopoList;
import com.gallevan.lorderio.core.exceptions.BTException;
import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.exceptions.BTWSException;
import com.gallevan.lorderio.core.utils.IWSConnectionDelegate;
import com.gallevan.lorderio.core.utils.WSConnection;
import com.gallevan.lorderio.core.utils.WSError;
import com.gallevan.lorderio.core.utils.WSRequest;
import com.gallevan.lorderio.core.utils.WSResponse;

import java.util.Date;

public class MainActivity extends Activity implements IWSConnectionDelegate {

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // getActionBar exists only from API 11, so older versions skip the title and home-button
        // setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // API 11
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(getString(getApplicationInfo().labelRes));
        }

        DataProvider.getInstance().checkAndLoadData(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // IS_LAUNCHING is cleared inside the block, so it runs at most once per launch. While
        // DATA_IS_LOADING is set the block is skipped and waits for a later resume;
        // LoadDataActivity.finish clears that flag.
        if(Static.getApplication().IS_LAUNCHING && !Static.getApplication().DATA_IS_LOADING)
        {
            if (Preferences.getStartPageFavoris()) {
                Intent intent = new Intent(this, QuickSearchActivity.class);
                startActivity(intent);
            }
            Static.getApplication().IS_LAUNCHING = false;
            checkUpdate();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // invalidateOptionsMenu in connectionOK reruns this method, so the tools icon changes once
        // the update flag is set.
        if (Static.getApplication().UPDATE_IS_AVAILABLE)
            menu.findItem(R.id.menu_tools).setIcon(R.drawable.tools_with_update);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.menu_tools) {
            goTools();
        } else if (itemId == R.id.menu_settings) {
            goSettings();
        }
        // The superclass result is returned even when an item was handled here.
        return super.onOptionsItemSelected(item);
    }

    public void goQuickSearch(View v) {
        try {
            Intent intent = new Intent(this, QuickSearchActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            WSError error = new WSError();
            error.initFromSystemException(new BTException(e));
            error.showError(this);
        }
    }

    public void goServiceSearch(View v) {
        try {
            Intent intent = new Intent(this, ServiceSearchFragmentActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            WSError error = new WSError();
            error.initFromSystemException(new BTException(e));
            error.showError(this);
        }
    }

    public void goBusStopSearch(View v) {
        try {
            Intent intent = new Intent(this, BusStopSearchActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            WSError error = new WSError();
            error.initFromSystemException(new BTException(e));
            error.showError(this);
        }
    }

    public void goMap(View v) {
        try {
            // The map needs Google Play to be available; without it an error alert is shown
            // instead of starting MapActivity.
            if (MapActivity.isGooglePlayAvailable(this)) {
                Intent intent = new Intent(this, MapActivity.class);
                startActivity(intent);
            } else
                WSCommonViews.showAlert(MainActivity.this, getResources().getString(R.string.dialog_title_error), getString(R.string.error_google_map_not_available));
        } catch (Exception e) {
            WSError error = new WSError();
            error.initFromSystemException(new BTException(e));
            error.showError(this);
        }
    }

    public void goTools() {
        try {
            Intent intent = new Intent(this, ToolsActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            WSError error = new WSError();
            error.initFromSystemException(new BTException(e));
            error.showError(this);
        }
    }

    public void goSettings() {
        try {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            WSError error = new WSError();
            error.initFromSystemException(new BTException(e));
            error.showError(this);
        }
    }

    //region IWSConnectionDelegate implementation
    public void connectionStart(WSRequest request) {
    }

    public void connexionProgress(WSRequest request, int percent) {
    }

    /**
     * Only topo responses are used: the reply is parsed into a TopoList and compared with the
     * cached data to decide whether an update exists.
     */
    @SuppressLint("NewApi")
    public void connectionOK(WSRequest request, WSResponse response) throws BTWSDataException {
        if (request.dataId == DataProvider.DATA_ID_TOPO) {
            TopoList newTopo = new TopoList();
            newTopo.initFromWSObject(response.content);
            if (DataProvider.getInstance().isUpdateAvailable(newTopo)) {
                Static.getApplication().UPDATE_IS_AVAILABLE = true;
                // invalidateOptionsMenu is only called on API 11 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    invalidateOptionsMenu();
            }
        }
    }

    public void connectionException(WSRequest request, BTWSException exception) {
    }
    //endregion

    public void checkUpdate() {
        // Once an update is known, no further checks are made.
        if (Static.getApplication().UPDATE_IS_AVAILABLE)
            return;
        Date topoDate = DataProvider.getInstance().getDataCacheDate();
        Date uptodateDate = DataProvider.getInstance().lastUpdateCheck;
        // Both ages are in seconds, and a null date leaves its age at 0.
        int dataAge = 0;
        int lastCheckAge = 0;
        if (topoDate != null) {
            dataAge = (int) ((System.currentTimeMillis() - topoDate.getTime()) / 1000);
        }
        if (uptodateDate != null) {
            lastCheckAge = (int) ((System.currentTimeMillis() - uptodateDate.getTime()) / 1000);
        }
        // A check runs only when the cached data is older than the validity and either there was
        // no earlier check or that check is also older than the validity. For example, with a
        // one-day validity, data two days old and a check one hour ago give dataAge 172800 and
        // lastCheckAge 3600, so no request is made. With no cache date, dataAge stays 0 and no
        // check runs.
        if ((dataAge > Static.getConstants().TOPOID_VALIDITY()) && ((lastCheckAge == 0) || (lastCheckAge > Static.getConstants().TOPOID_VALIDITY()))) {
            WSConnection.getTopoId(this);
            // The time is recorded when the request is sent, not when a reply arrives, so a failed
            // request (connectionException does nothing) still delays the next check.
            DataProvider.getInstance().lastUpdateCheck = new Date();
        }
    }
}
