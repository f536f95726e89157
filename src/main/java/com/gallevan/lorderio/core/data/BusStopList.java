/*
 * Holds the cached stop list, builds it from the "busStops" array of a WSObject, and answers
 * lookups by stop id, name, operator, service and destination. While loading, entries whose stop
 * ids match regardless of case are merged, so each loaded stop id appears once and carries the
 * combined service and destination refs. Search labels, prefix filtering and sorting work on the
 * same backing list, and sort and sortByName reorder it in place.
 */
package com.gallevan.lorderio.core.data;

import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.Static;
import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.utils.WSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BusStopList extends BTList<BusStop> implements Serializable{

    private static final long serialVersionUID = -3114919797513715411L;

    public BusStopList() {
        super();

        // The list is stored under this cache id only when the global cache switch is also on.
        cacheActive = true;
        cacheId = "BusStopList";
    }

    public List<BusStop> getList(){
        return list;
    }

    public int getDataId(){
        return DataProvider.DATA_ID_BUSSTOP;
    }

    @Override
    public void initFromWSObject(WSObject obj) throws BTWSDataException {
        super.initFromWSObject(obj);

        List<WSObject> busStops = obj.getObjectArray("busStops");
        for (WSObject cur : busStops){
            BusStop s = new BusStop();
            s.initFromWSObject(cur);

            // Stops sharing a stop id are merged into the first one
            BusStop previous = getBusStopFromStopId(s.getStopId());
            // Only the service and dest refs are appended. The later entry's name, coordinates and
            // ref are dropped, and a ref present in both entries is kept twice.
            if (previous != null){
                previous.getServices().addObjects(s.getServices().getList());
                previous.getDests().addObjects(s.getDests().getList());
            }
            else {
                list.add(s);
            }
        }
    }

    /**
     * Matching ignores case, unlike getBusStopRefFromStopId.
     */
    public BusStop getBusStopFromStopId(String stopId){

        for (BusStop cur : list){
            if ((cur.getStopId().equalsIgnoreCase(stopId))){
                return cur;
            }
        }
        return null;
    }

    public BusStop getBusStopFromName(String name){

        for (BusStop cur : list){
            if ((cur.getName().equalsIgnoreCase(name))){
                return cur;
            }
        }
        return null;
    }

    /**
     * Exact match. Returns "0" when no stop matches, which is the ref a default BusStop carries.
     */
    public String getBusStopRefFromStopId(String stopId){

        for (BusStop cur : list){
            if ((cur.getStopId().compareTo(stopId)) == 0){
                return cur.getRef();
            }
        }
        return "0";
    }

    /**
     * CODE gives labels of the form "stopId - name", for example "A12 - Gare", and NAME gives
     * names alone. The result follows the current list order.
     */
    public List<String> getBusStopSearchListForMode(SearchMode mode){

        List<String> stopIds = new ArrayList<String>();
        for (BusStop cur : list){
            switch (mode) {
                case CODE:
                    stopIds.add(cur.getStopId() + " - " + cur.getName());
                    break;
                case NAME:
                    stopIds.add(cur.getName());
                    break;
            }
        }

        return stopIds;
    }

    public List<BusStop> getListFromOperatorId(String operatorId){

        List<BusStop> list = new ArrayList<BusStop>();
        for (BusStop cur : this.list){
            if ((cur.getOperatorId().compareTo(operatorId)) == 0){
                list.add(cur);
            }
        }
        return list;
    }

    public List<BusStop> getListFromServiceId(String serviceId){

        List<BusStop> list = new ArrayList<BusStop>();
        for (BusStop cur : this.list){
            if (cur.getServices().idRefInList(serviceId)){
                list.add(cur);
            }
        }
        return list;
    }

    public List<BusStop> getListFromServiceAndDestId(String serviceId, String destId){

        List<BusStop> list = new ArrayList<BusStop>();
        for (BusStop cur : this.list){
            if (cur.getServices().idRefInList(serviceId)
                && cur.getDests().idRefInList(destId)){
                list.add(cur);
            }
        }
        return list;
    }

    /**
     * A null or empty filter returns the backing list itself, not a copy. Otherwise spaces are
     * removed and both sides lower-cased before a prefix test, so the filter "gare c" matches the
     * name "Gare Centrale" because "garec" starts "garecentrale".
     */
    public List<BusStop> getFilteredList(String filter) {

        List<BusStop> list = this.list;
        if (filter != null && (filter.compareTo("") != 0)){

            list = new ArrayList<BusStop>();
            for (BusStop cur : this.list){

                String nameL = (cur.getName().replace(" ", "").toLowerCase(Locale.getDefault()));
                String filterL = (filter.replace(" ", "").toLowerCase(Locale.getDefault()));
                if (nameL.startsWith(filterL)){
                    list.add(cur);
                }
            }
        }

        return list;
    }

    public void sortByName(){
        Collections.sort(list, new Comparator<BusStop>() {
            @Override
            public int compare(BusStop s1, BusStop s2) {
                return s1.getName().compareTo(s2.getName());
            }
        });
    }

    /**
     * The sort key comes from the global constants. Any value without a case here leaves the order
     * unchanged.
     */
    public void sort() {
        switch (Static.getConstants().BUS_STOP_SORT()) {
            case BUS_STOP_CODE:
                Collections.sort(list, new Comparator<BusStop>() {
                    @Override
                    public int compare(BusStop s1, BusStop s2) {
                        return s1.getStopId().compareTo(s2.getStopId());
                    }
                });
                break;

            case BUS_STOP_NAME:
                Collections.sort(list, new Comparator<BusStop>() {
                    @Override
                    public int compare(BusStop s1, BusStop s2) {
                        return s1.getName().compareTo(s2.getName());
                    }
                });
                break;
        }
    }
}
