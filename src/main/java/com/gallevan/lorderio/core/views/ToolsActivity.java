/*
 * Provides maintenance actions: it shows the cache date and the app version, checks for a newer
 * topology, downloads all data again, and resets favorites or the disruption memo. A check goes
 * through WSConnection.getTopoId, and connectionOK compares the returned topology with
 * DataProvider before asking the user to confirm. An accepted update calls requestTopos, and
 * dataLoaded then chains the loads: topology, services, destinations and bus stops, each requested
 * after the previous one has loaded. A single ProgressDialog spans the whole chain. curConfirm
 * records which question the shared confirm dialog is asking, so onClick acts on the right one.
 */
package com.gallevan.lorderio.core.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.gallevan.lorderio.core.AiBusTracker;
import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.IDataProviderDelegate;
import com.gallevan.lorderio.core.Logger;
import com.gallevan.lorderio.core.R;
import com.gallevan.lorderio.core.data.Preferences;
import com.gallevan.lorderio.core.data.TopoList;
import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.exceptions.BTWSException;
import com.gallevan.lorderio.core.utils.IWSConnectionDelegate;
import com.gallevan.lorderio.core.utils.Utils;
import com.gallevan.lorderio.core.utils.WSConnection;
import com.gallevan.lorderio.core.utils.WSError;
import com.gallevan.lorderio.core.utils.WSRequest;
import com.gallevan.lorderio.core.utils.WSResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ToolsActivity extends Activity implements IDataProviderDelegate, IWSConnectionDelegate, DialogInterface.OnClickListener {
    /**
     * These are the values of curConfirm; onClick switches on them to decide what the last confirm
     * dialog meant.
     */
    private static final int CONFIRM_DO_UPDATE = 1;
    private static final int CONFIRM_UPDATE_WIFI = 2;
    private static final int CONFIRM_RESET_FAVORIS = 3;
    private static final int CONFIRM_RESET_DISRUPTIONS = 4;

    TextView cacheDateText;

    ProgressDialog loadingProgress;
    int curConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);

        WSCommonViews.setDefaultActivityOptions(this);

        // This activity is the delegate for any load the provider starts here.
        DataProvider.getInstance().checkAndLoadData(this);

        cacheDateText = (TextView) findViewById(R.id.dataCacheDateText);
        updateCacheDateText();

        TextView version = (TextView) findViewById(R.id.textVersion);
        // Every "0.0" in the layout's text is replaced with the app version, so "v 0.0" becomes "v
        // " followed by the version string.
        version.setText(version.getText().toString().replace("0.0", Utils.getAppVersion()));

        // If an update is already known to be available, the user is asked right away.
        if (AiBusTracker.UPDATE_IS_AVAILABLE) {
            askConfirmUpdate();
        }

    }

    public void updateCacheDateText() {
        Date cacheDate = DataProvider.getInstance().getDataCacheDate();
        // With no cache date the text is left empty.
        String cacheDateStr = "";
        if (cacheDate != null) {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault());
            cacheDateStr = dateFormatter.format(cacheDate);
        }
        cacheDateText.setText(cacheDateStr);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_tools, menu);
        // On Honeycomb and later the menu's own home item is hidden, leaving the action bar's home
        // button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            MenuItem item;
            item = menu.findItem(R.id.menu_home);
            if (item != null)
                item.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retCode;
        int itemId = item.getItemId();

        if (itemId != R.id.menu_home && itemId != android.R.id.home) {
            retCode = super.onOptionsItemSelected(item);
        } else {
            NavUtils.navigateUpFromSameTask(this);
            retCode = true;
        }

        return retCode;
    }

    public void goCheckUpdate(View v) {
        if (AiBusTracker.UPDATE_IS_AVAILABLE) {
            askConfirmUpdate();
        } else {
            // Fetches the server's topology; the outcome arrives through connectionStart,
            // connectionOK or connectionException.
            WSConnection.getTopoId(this);
        }
    }

    public void goResetFavorites(View v) {
        // Set before the dialog is shown so that onClick performs the reset of favorites.
        curConfirm = CONFIRM_RESET_FAVORIS;
        WSCommonViews.showConfirm(this, getResources().getString(R.string.tools_activity_dialog_title_favorite), getResources().getString(R.string.tools_activity_confirm_reset), this);
    }

    public void goResetDisruptions(View v) {
        curConfirm = CONFIRM_RESET_DISRUPTIONS;
        WSCommonViews.showConfirm(this, getResources().getString(R.string.tools_activity_dialog_title_disruption), getResources().getString(R.string.tools_activity_confirm_reset), this);
    }

    @Override
    public void startLoading(int dataId) {

    }

    @Override
    public void startLoadingFromWeb(int dataId) {
        String mess;
        mess = getResources().getString(R.string.tools_activity_donwload) + " " + DataProvider.getDataDesc(dataId) + " ...";

        // Topology is the first stage, so it opens the dialog; later stages only change that
        // dialog's message and rely on it already existing.
        switch (dataId) {
            case DataProvider.DATA_ID_TOPO:
                loadingProgress = ProgressDialog.show(this, getResources().getString(R.string.dialog_title_waiting), mess, true);
                break;
            default:
                loadingProgress.setMessage(mess);
                break;
        }
    }

    @Override
    public void dataLoaded(int dataId, String objectId) {
        DataProvider data = DataProvider.getInstance();
        switch (dataId) {
            // Each loaded data set requests the next one, so the four loads run one after another
            // in this order.
            case DataProvider.DATA_ID_TOPO:
                data.requestServices(this, true);
                break;
            case DataProvider.DATA_ID_SERVICE:
                data.requestDests(this, true);
                break;
            case DataProvider.DATA_ID_DEST:
                data.requestBusStops(this, true);
                break;
            case DataProvider.DATA_ID_BUSSTOP:
                // last data set loaded: the update is complete
                updateCacheDateText();
                loadingProgress.dismiss();

                // Clears the flag so that onCreate and goCheckUpdate stop offering the update
                // directly.
                AiBusTracker.UPDATE_IS_AVAILABLE = false;
                break;
        }
    }

    @Override
    public void dataLoadedWithError(int dataId, WSError error) {
        // Any failing stage ends the chain, because the next request is made only from dataLoaded.
        loadingProgress.dismiss();
        error.showError(this);
    }

    @Override
    public void connectionStart(WSRequest request) {
        // Only the topology check shows a progress dialog here.
        if (request.dataId == DataProvider.DATA_ID_TOPO) {
            loadingProgress = ProgressDialog.show(this, getResources().getString(R.string.dialog_title_waiting), getResources().getString(R.string.tools_activity_check_for_available_update), true);
        }
    }

    @Override
    public void connexionProgress(WSRequest request, int progress) {

    }

    @Override
    public void connectionOK(WSRequest request, WSResponse response) throws BTWSDataException {
        // The dialog is dismissed for every request before its type is checked.
        loadingProgress.dismiss();
        if (request.dataId == DataProvider.DATA_ID_TOPO) {
            TopoList newTopo = new TopoList();
            newTopo.initFromWSObject(response.content);
            // The freshly fetched topology is compared with the provider's data; an update is
            // offered only when they differ.
            if (!DataProvider.getInstance().isUpdateAvailable(newTopo)) {
                WSCommonViews.showAlert(this, getResources().getString(R.string.dialog_title_update), getResources().getString(R.string.tools_activity_topology_up_to_date));
            } else {
                askConfirmUpdate();
            }
        }

    }

    public void askConfirmUpdate() {
        curConfirm = CONFIRM_DO_UPDATE;
        WSCommonViews.showConfirm(this, getResources().getString(R.string.dialog_title_update), getResources().getString(R.string.tools_activity_new_update_available), this);
    }

    @Override
    public void connectionException(WSRequest request, BTWSException e) {
        loadingProgress.dismiss();
        Logger.log(e);
        WSError error = new WSError();
        error.initFromConnectException(e);
        error.showError(this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (curConfirm) {
            case CONFIRM_DO_UPDATE:
                // When the wifi-only preference is set and there is no Wi-Fi, a second
                // confirmation is asked; accepting it downloads anyway.
                if (Preferences.getUpdateWifiOnly() && !Utils.checkWifiConnection()) {
                    curConfirm = CONFIRM_UPDATE_WIFI;
                    WSCommonViews.showConfirm(this, getResources().getString(R.string.dialog_title_update), getResources().getString(R.string.tools_activity_no_wifi_connection), this);
                } else {
                    DataProvider.getInstance().requestTopos(this, true);
                }
                break;
            case CONFIRM_UPDATE_WIFI:
                DataProvider.getInstance().requestTopos(this, true);
                dialog.dismiss();
                break;
            case CONFIRM_RESET_FAVORIS:
                DataProvider.getInstance().resetFavorites();
                break;
            case CONFIRM_RESET_DISRUPTIONS:
                DataProvider.getInstance().resetDisruptionsMemo();
                break;
        }
        // The pressed button (which) is never read, so every call is treated as acceptance of the
        // current confirm.
        dialog.dismiss();
    }
}
