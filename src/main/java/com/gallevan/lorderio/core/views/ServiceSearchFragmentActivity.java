/*
 * Drives a three-step drill-down (services, then destinations, then bus stops) using fragments
 * declared in the layout. Choosing a service or destination fills the next fragment's fields,
 * rebuilds its adapter and shows it over the current one. goBack hides the top fragment instead.
 * curFragment records which fragment is on top so back navigation knows what to hide. The search
 * handlers forward to the service list fragment.
 */
package com.gallevan.lorderio.core.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.gallevan.lorderio.core.R;

public class ServiceSearchFragmentActivity extends FragmentActivity {
    ServiceSearchFragment serviceFragment;
    ServiceSearchDestFragment destFragment;
    ServiceSearchBusStopFragment stopFragment;
    /**
     * The fragment currently on top; it stays null until the first selection calls navigateNext.
     */
    Fragment curFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_search);

        serviceFragment = (ServiceSearchFragment) getSupportFragmentManager().findFragmentById(R.id.serviceSearchFragment);
        destFragment = (ServiceSearchDestFragment) getSupportFragmentManager().findFragmentById(R.id.serviceSearchDestFragment);
        stopFragment = (ServiceSearchBusStopFragment) getSupportFragmentManager().findFragmentById(R.id.serviceSearchBusStopFragment);

        WSCommonViews.setDefaultActivityOptions(this);
    }

    public void serviceIsSelected(String serviceId) {
        // The identifiers are set before buildAdapter so the rebuilt list reflects the chosen
        // service.
        destFragment.serviceId = serviceId;
        destFragment.buildAdapter();

        navigateNext(destFragment);
    }

    public void destIsSelected(String serviceId, String destId) {
        stopFragment.serviceId = serviceId;
        stopFragment.destId = destId;
        // Both the service and the destination are set before the stop list is rebuilt.
        stopFragment.buildAdapter();

        navigateNext(stopFragment);
    }

    private void navigateNext(Fragment nextFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.from_right_to_left, android.R.animator.fade_out);
        // The fragment is shown rather than replaced, so the previous one stays underneath and
        // reappears when this one is hidden again.
        ft.show(nextFragment);
        ft.commit();

        curFragment = nextFragment;
    }

    private void navigateBack(Fragment curFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.animator.fade_out, R.animator.from_left_to_right);
        ft.hide(curFragment);
        ft.commit();

        // Hiding the stop list leaves the destination list on top; hiding anything else leaves the
        // service list on top.
        if (curFragment.getId() == R.id.serviceSearchBusStopFragment)
            this.curFragment = destFragment;
        else
            this.curFragment = serviceFragment;
    }

    public void goBack(View v) {
        navigateBack(curFragment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Runs after onCreate has looked up the fragments, so that at start only the service list
        // is visible.
        ft.hide(destFragment);
        ft.hide(stopFragment);
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_service_search, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retCode;
        int itemId = item.getItemId();

        // Both the menu's own home item and the action bar home navigate up to the parent
        // activity; any other item gets the default handling.
        if (itemId != R.id.menu_home && itemId != android.R.id.home) {
            retCode = super.onOptionsItemSelected(item);
        } else {
            NavUtils.navigateUpFromSameTask(this);
            retCode = true;
        }

        return retCode;
    }

    public void clearSearch(View v) {
        // This takes a View like a click handler does and forwards the call to the service list
        // fragment.
        serviceFragment.clearSearch(v);
    }

    public void doSearch(View v) {
        serviceFragment.doSearch(v);
    }
}
