/*
 * Holds the cached destination list, built from the "dests" array of a WSObject, with filters by
 * operator and by service ref that return new lists. sort reads the configured DestSortMode and
 * reorders the list in place by name only for DEST_NAME.
 */
package com.gallevan.lorderio.core.data;

import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.Static;
import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.utils.WSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DestList extends BTList<Dest> {

    private static final long serialVersionUID = -54854852931294833L;

    public DestList() {
        super();

        cacheActive = true;
        cacheId = "DestList";
    }

    public List<Dest> getList(){
        return list;
    }

    @Override
    public void initFromWSObject(WSObject obj) throws BTWSDataException {
        super.initFromWSObject(obj);

        List<WSObject> dests = obj.getObjectArray("dests");
        for (WSObject cur : dests){

            Dest d = new Dest();
            d.initFromWSObject(cur);
            list.add(d);
        }
    }

    public List<Dest> getListFromOperatorId(String operatorId){

        // Exact, case-sensitive match. The result is a new list, so adding to or removing from it
        // leaves this one untouched, though the Dest objects are shared.
        List<Dest> list = new ArrayList<Dest>();
        for (Dest cur : this.list){
            if ((cur.getOperatorId().compareTo(operatorId)) == 0){
                list.add(cur);
            }
        }
        return list;
    }

    public List<Dest> getListFromServiceId(String serviceRef){

        List<Dest> list = new ArrayList<Dest>();
        for (Dest cur : this.list){
            // Each Dest names a single service ref, which is compared exactly.
            if ((cur.getService().compareTo(serviceRef)) == 0){
                list.add(cur);
            }
        }
        return list;
    }

    public void sort() {
        DestSortMode mode = Static.getConstants().DEST_SORT();
        // NO_SORT, or any value without a case here, leaves the current order.
        switch (mode) {
            case DEST_NAME:
                Collections.sort(list, new Comparator<Dest>() {
                    @Override
                    public int compare(Dest d1, Dest d2) {
                        return d1.getName().compareTo(d2.getName());
                    }
                });
                break;
        }
    }

    public int getDataId(){
        return DataProvider.DATA_ID_DEST;
    }
}
