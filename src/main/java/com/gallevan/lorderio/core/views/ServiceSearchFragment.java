/*
 * Shows a sorted list of services that can be filtered by the text in the search field, and passes
 * the tapped service's reference to the hosting ServiceSearchFragmentActivity. initServiceList is
 * the single refresh path. It runs once the view exists, on every editor action, and from
 * clearSearch and doSearch, which the activity forwards to. serviceId survives recreation through
 * the saved instance state.
 */
package com.gallevan.lorderio.core.views;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.R;
import com.gallevan.lorderio.core.data.Service;
import com.gallevan.lorderio.core.data.ServiceList;

import java.util.List;

public class ServiceSearchFragment extends ListFragment implements TextView.OnEditorActionListener {
    /**
     * Carried across recreation under the "SERVICE_ID" key, read in onCreate and written in
     * onSaveInstanceState.
     */
    String serviceId;
    EditText searchText;
    ImageButton clearSearchBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // restore last selected service
            serviceId = savedInstanceState.getString("SERVICE_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bt_service_search_main_list, container, false);
        clearSearchBtn = (ImageButton) v.findViewById(R.id.clearSearchBtn);
        // Starts hidden; initServiceList shows it only while the filter text is non-empty.
        clearSearchBtn.setVisibility(View.INVISIBLE);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setTextFilterEnabled(true);
        searchText = (EditText) view.findViewById(R.id.searchText);
        searchText.setOnEditorActionListener(this);
        // Must come after searchText is assigned, because initServiceList reads and hides the
        // keyboard for it.
        initServiceList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("SERVICE_ID", serviceId);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter holds Service objects, so the item cast matches; the activity cast requires
        // this fragment to live inside ServiceSearchFragmentActivity.
        Service selectedService = (Service) l.getItemAtPosition(position);
        ((ServiceSearchFragmentActivity) getActivity()).serviceIsSelected(selectedService.getRef());
    }

    public void initServiceList() {
        // The keyboard is hidden on every refresh, including the first one from onViewCreated.
        WSCommonViews.hideKeyboard(getActivity(), searchText);

        String filter = searchText.getText().toString();

        // For example, an empty filter hides the clear button, while "12" shows it.
        if (filter.compareTo("") == 0)
            clearSearchBtn.setVisibility(View.INVISIBLE);
        else
            clearSearchBtn.setVisibility(View.VISIBLE);

        ServiceList servicesList = DataProvider.getInstance().getServices();

        servicesList.sort();
        List<Service> serviceList = servicesList.getFilteredList(filter);

        // ArrayAdapter writes each Service's toString() into the text1 view of every row.
        ArrayAdapter<Service> listAdapter = new ArrayAdapter<>(getActivity(), R.layout.bt_list1_row_with_cursor, R.id.text1, serviceList);

        setListAdapter(listAdapter);
        getListView().refreshDrawableState();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        initServiceList();
        // Returning true consumes every editor action regardless of actionId, so any submit key
        // refreshes the list.
        return true;
    }

    public void clearSearch(View v) {
        // Emptying the field before refreshing brings back the unfiltered list and hides the clear
        // button.
        searchText.setText("");
        initServiceList();
    }

    public void doSearch(View v) {
        initServiceList();
    }
}
