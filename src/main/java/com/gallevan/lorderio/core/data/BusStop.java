/*
 * Models one stop with its coordinates, heading and the refs of the services and destinations that
 * serve it, filled from a WSObject and identified by its ref. getCoord turns x and y into a map
 * LatLng, and getCapId turns the heading into one of eight direction sectors.
 */
package com.gallevan.lorderio.core.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.utils.WSObject;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class BusStop extends BTObject {

    private static final long serialVersionUID = 540071206769666132L;
    private String ref;
    private String operatorId;
    private String stopId;
    private String name;
    private float x;
    private float y;
    private int cap;
    private BTRefList services;
    private BTRefList dests;

    public BusStop(){

        // A default ref of "0" is the same value that BusStopList.getBusStopRefFromStopId returns
        // for an unknown stop.
        ref = "0";
        operatorId = "0";
        stopId = "";
        name = "";
        x = 0;
        y = 0;
        cap = 0;
        services = new BTRefList();
        dests = new BTRefList();
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getStopId() {
        return stopId;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getCap() {
        return cap;
    }

    public void setCap(int cap) {
        this.cap = cap;
    }

    public BTRefList getServices() {
        return services;
    }

    public void setServices(BTRefList services) {
        this.services = services;
    }

    public BTRefList getDests() {
        return dests;
    }

    public void setDests(BTRefList dests) {
        this.dests = dests;
    }

    @Override
    public String getObjectId() {
        return ref;
    }

    /**
     * Scalar fields are overwritten, but service and dest refs are added to the lists already held
     * rather than replacing them.
     */
    @Override
    public void initFromWSObject(WSObject obj) throws BTWSDataException {

        ref = obj.getString("ref");
        operatorId = obj.getString("operatorId");
        stopId = obj.getString("stopId");
        name = obj.getString("name");
        x = obj.getFloat("x");
        y = obj.getFloat("y");
        cap = obj.getInt("cap");

        List<String> serviceList = obj.getStringArray("services");
        for (String service : serviceList){
            services.addObject(service);
        }

        List<String> destList = obj.getStringArray("dests");
        for (String dest : destList){
            dests.addObject(dest);
        }
    }

    @JsonIgnore
    public LatLng getCoord(){

        // x is passed as latitude and y as longitude.
        return new LatLng(x, y);
    }

    // Maps the heading to one of 8 sectors of 45 degrees, 0 being centred on 0 degrees
    @JsonIgnore
    public int getCapId(){

        // Each sector spans 45 degrees centred on a multiple of 45, from centre minus 22.5
        // inclusive to centre plus 22.5 exclusive. For example, cap 100 falls in [67.5, 112.5) and
        // gives 2, while cap 350 gives 0.
        float step = 45.0f;
        float prec = step / 2.0f;
        int curCap = cap;
        for (int iCur = 0; iCur < 8; iCur++){
            float capCur = step * iCur;
            // Sector 0 also takes any heading at or above 337.5 or below 22.5, so values that are
            // negative or above 360 end up there: 400 and -10 both give 0.
            if (((capCur == 0) && ((curCap >= (360.0f - prec)) || (curCap < (0.0f + prec))))
                    || (curCap >= (capCur - prec) && (curCap < (capCur + prec)))){
                return iCur;
            }
        }
        return 0;
    }

}
