/*
 * Shows a loading screen while the data provider loads four data sets in a fixed chain: topos,
 * then services, destinations and bus stops, each requested from the callback for the one before
 * it. The activity closes once bus stops arrive. An error shows a dialog whose click either closes
 * the activity or retries the chain once from topos. Closing always clears the application's
 * data-loading flag.
 */
package com.gallevan.lorderio.core.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.IDataProviderDelegate;
import com.gallevan.lorderio.core.R;
import com.gallevan.lorderio.core.Static;
import com.gallevan.lorderio.core.data.Preferences;
import com.gallevan.lorderio.core.utils.Utils;
import com.gallevan.lorderio.core.utils.WSError;

public class LoadDataActivity extends Activity implements IDataProviderDelegate, DialogInterface.OnClickListener {
    TextView loadingDetail;
    boolean isFirstInit;
    boolean hasErrorOccured;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_data);
        isFirstInit = false;
        hasErrorOccured = false;
        // A null cache date marks a first run: the title changes, and isFirstInit makes any later
        // error close the activity instead of retrying.
        if (DataProvider.getInstance().getDataCacheDate() == null) {
            TextView title = (TextView) findViewById(R.id.textLoadingTitle);
            title.setText(getString(R.string.loadDataFirstInit));
            isFirstInit = true;
        }
        loadingDetail = (TextView) findViewById(R.id.textLoadingDetail);
        loadingDetail.setText("");
        boolean useCache = true;
        // useCache stays true only when update-at-start is on and the wifi rule is met; for
        // example, update-at-start on, wifi-only on and no wifi gives false.
        if (!Preferences.getUpdateAtStart() || (Preferences.getUpdateWifiOnly() && !Utils.checkWifiConnection())) {
            useCache = false;
        }
        DataProvider.getInstance().requestTopos(this, useCache);
    }

    public void startLoading(int dataId) {
        loadingDetail.setText(getResources().getString(R.string.load_data_activity_load) + " " + DataProvider.getDataDesc(dataId));
    }

    public void startLoadingFromWeb(int dataId) {
        loadingDetail.setText(getResources().getString(R.string.load_data_activity_donwload) + " " + DataProvider.getDataDesc(dataId));
    }

    /**
     * Each loaded id triggers the request for the next data set, so the order is topo, service,
     * dest, bus stop; any other id is ignored.
     */
    public void dataLoaded(int dataId, String objectId) {
        switch (dataId) {
            case DataProvider.DATA_ID_TOPO:
                DataProvider.getInstance().requestServices(this, false);
                break;
            case DataProvider.DATA_ID_SERVICE:
                DataProvider.getInstance().requestDests(this, false);
                break;
            case DataProvider.DATA_ID_DEST:
                DataProvider.getInstance().requestBusStops(this, false);
                break;
            case DataProvider.DATA_ID_BUSSTOP:
                finish();
                break;
        }
    }

    /**
     * Passing this activity as the listener routes the dialog click to onClick.
     */
    public void dataLoadedWithError(int dataId, WSError error) {
        error.showError(this, this);
    }

    @Override
    public void finish() {
        // MainActivity.onResume waits for this flag to be false before running its launch steps.
        Static.getApplication().DATA_IS_LOADING = false;
        super.finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // On a first run any error closes the activity. Otherwise the first error retries topos
        // with useCache false and sets hasErrorOccured, so a second error closes it.
        if (isFirstInit || hasErrorOccured) {
            finish();
        }
        else {
            DataProvider.getInstance().requestTopos(this, false);
            hasErrorOccured = true;
        }
    }
}
