/*
 * Holds disruptions built from the "disruptions" array of a WSObject, is never cached, and selects
 * disruptions by numeric type. BusTimeList reads type 1 as affecting everything, type 2 as
 * targeting services and type 3 as targeting stops.
 */
package com.gallevan.lorderio.core.data;

import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.utils.WSObject;

import java.util.ArrayList;
import java.util.List;

public class DisruptionList  extends BTList<Disruption>{

    private static final long serialVersionUID = -8852386869584481180L;

    public DisruptionList() {
        super();

        cacheActive = false;
    }

    public List<Disruption> getList(){
        return list;
    }

    public int getDataId(){
        return DataProvider.DATA_ID_DISRUPTION;
    }

    @Override
    public void initFromWSObject(WSObject obj) throws BTWSDataException {
        super.initFromWSObject(obj);

        List<WSObject> disruptions = obj.getObjectArray("disruptions");
        for (WSObject cur : disruptions){

            Disruption d = new Disruption();
            d.initFromWSObject(cur);
            list.add(d);
        }
    }

    /**
     * Returns a new list in stored order, which is empty when no disruption has that type.
     */
    public List<Disruption> getDisruptionsFromType(int type){

        List<Disruption> result = new ArrayList<Disruption>();
        for (Disruption cur : list) {

            if (cur.getType() == type){
                result.add(cur);
            }
        }
        return result;
    }
}
