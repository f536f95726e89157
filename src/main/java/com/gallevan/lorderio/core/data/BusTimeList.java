/*
 * Holds the bus times returned for one request, together with the request's day, time and
 * departure count, and is never cached. It is built from the "busTimes" array of a WSObject. It
 * can report whether any entry carries a disruption flag and whether a given Disruption targets
 * one of its services or stops. It can be sorted by next arrival or by the service order held in
 * DataProvider. Stop-targeted disruption checks and service sorting depend on the lists
 * DataProvider currently holds.
 */
package com.gallevan.lorderio.core.data;

import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.utils.WSObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BusTimeList extends BTList<BusTime> {

    private static final long serialVersionUID = 3102593679778611419L;
    /**
     * Shared by all instances and not final.
     */
    public static int DEFAULT_NB_DEPARTURE = 2;

    private int day;
    private String time;
    private int nb_departure;

    public BusTimeList() {
        super();

        day = 0;
        // time stays null until it is set.
        time = null;
        nb_departure = 0;

        cacheActive = false;
    }

    public List<BusTime> getList(){
        return list;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getNb_departure() {
        return nb_departure;
    }

    public void setNb_departure(int nb_departure) {
        this.nb_departure = nb_departure;
    }

    @Override
    public void initFromWSObject(WSObject obj) throws BTWSDataException {
        super.initFromWSObject(obj);

        List<WSObject> busTimes = obj.getObjectArray("busTimes");
        for (WSObject cur : busTimes) {

            BusTime t = new BusTime();
            t.initFromWSObject(cur);
            list.add(t);
        }
    }

    public int getDataId(){
        return DataProvider.DATA_ID_BUSTIME;
    }

    /**
     * serviceDiversion is not counted; only the global, service and bus-stop flags make this true.
     */
    public boolean hasDisruptionsFlag(){

        for (BusTime cur : list){

            if (cur.isGlobalDisruption() || cur.isServiceDisruption() || cur.isBusStopDisruption()){
                return true;
            }
        }

        return false;
    }

    public boolean isDisruptionAffected(Disruption dis){

        // Any type other than 1, 2 or 3 is treated as not affecting the list.
        switch (dis.getType()){
            case 1:
                // affects every bus time
                return true;
            case 2:
                // targets are service refs
                for (BusTime time : list){
                    if (dis.getTargets().idRefInList(time.getRefService())){
                        return true;
                    }
                }
                return false;
            case 3:
                // targets are bus stop refs
                BusStopList stopList = DataProvider.getInstance().getBusStops();
                for (BusTime time : list){
                    // A stop id with no known stop yields "0", which matches only if "0" is among
                    // the targets.
                    String curStopRef = stopList.getBusStopRefFromStopId(time.getStopId());
                    if (dis.getTargets().idRefInList(curStopRef)){
                        return true;
                    }
                }
                return false;
        }
        return false;
    }

    public void sortByArrivalTime() {
        Collections.sort(list, new Comparator<BusTime>() {
            @Override
            public int compare(BusTime t1, BusTime t2) {

                // Entries without time data sort after those that have some, and two empty lists
                // compare equal. Otherwise the minutes of the first TimeData decide: 3 against 7
                // returns -1, so the 3-minute entry comes first. Equal minutes keep their order
                // because Collections.sort is stable.
                int i = 0;
                TimeDataList dl1 = t1.getTimeDatas();
                TimeDataList dl2 = t2.getTimeDatas();

                if (dl1.size() != 0 || dl2.size() != 0){

                    if (dl1.size() == 0){
                        i = 1;
                    }
                    else if (dl2.size() == 0){
                        i = -1;
                    }
                    else {
                        TimeData d1 = dl1.getObjectFromIndex(0);
                        TimeData d2 = dl2.getObjectFromIndex(0);

                        if (d1.getMinutes() > d2.getMinutes()) {
                            i = 1;
                        } else if (d1.getMinutes() < d2.getMinutes()) {
                            i = -1;
                        }
                    }
                }
                return i;
            }
        });
    }

    public void sortByService() {
        Collections.sort(list, new Comparator<BusTime>() {
            @Override
            public int compare(BusTime t1, BusTime t2) {
                // Order follows each service's position in the global ServiceList. A ref not found
                // there gets -1 and so sorts before all known services. The ServiceList is fetched
                // again on every comparison.
                ServiceList services = DataProvider.getInstance().getServices();
                int ind1 = services.getIndexFromId(t1.getRefService());
                int ind2 = services.getIndexFromId(t2.getRefService());

                if (ind1 > ind2) {
                    return 1;
                } else if (ind1 < ind2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }
}
