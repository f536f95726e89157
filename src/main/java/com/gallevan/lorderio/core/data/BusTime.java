/*
 * Holds one service's departures at one stop: operator, stop and service identifiers, the
 * TimeDataList of upcoming times, and four disruption flags. It is filled from a WSObject and
 * keyed by a composite of stop, service and operator, so the same service at another stop, or run
 * by another operator, gets a different id.
 */
package com.gallevan.lorderio.core.data;

import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.utils.WSObject;

public class BusTime extends BTObject {

    private static final long serialVersionUID = 6919445734438230170L;
    private String operatorId;
    private String stopId;
    private String stopName;
    private String refService;
    private String mnemoService;
    private String nameService;
    private TimeDataList timeDatas;
    private boolean globalDisruption;
    private boolean serviceDisruption;
    private boolean busStopDisruption;
    private boolean serviceDiversion;

    public BusTime(){

        // Defaults of "0" for the operator and service refs and "" for text fields keep the
        // getters from returning null before any load.
        operatorId = "0";
        stopId = "";
        stopName = "";
        refService = "0";
        mnemoService = "";
        nameService = "";
        timeDatas = new TimeDataList();
        globalDisruption = false;
        serviceDisruption = false;
        busStopDisruption = false;
        serviceDiversion = false;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        // Every String setter here ignores null and keeps the previous value, so a default or
        // earlier value survives.
        if (operatorId != null) {
            this.operatorId = operatorId;
        }
    }

    public String getStopId() {
        return stopId;
    }

    public void setStopId(String stopId) {
        if (stopId != null) {
            this.stopId = stopId;
        }
    }

    public String getStopName() {
        return stopName;
    }

    public void setStopName(String stopName) {
        if (stopName != null) {
            this.stopName = stopName;
        }
    }

    public String getRefService() {
        return refService;
    }

    public void setRefService(String refService) {
        if (refService != null) {
            this.refService = refService;
        }
    }

    public String getMnemoService() {
        return mnemoService;
    }

    public void setMnemoService(String mnemoService) {
        if (mnemoService != null) {
            this.mnemoService = mnemoService;
        }
    }

    public String getNameService() {
        return nameService;
    }

    public void setNameService(String nameService) {
        if (nameService != null) {
            this.nameService = nameService;
        }
    }

    public boolean isGlobalDisruption() {
        return globalDisruption;
    }

    public void setGlobalDisruption(boolean globalDisruption) {
        this.globalDisruption = globalDisruption;
    }

    public boolean isServiceDisruption() {
        return serviceDisruption;
    }

    public void setServiceDisruption(boolean serviceDisruption) {
        this.serviceDisruption = serviceDisruption;
    }

    public boolean isBusStopDisruption() {
        return busStopDisruption;
    }

    public void setBusStopDisruption(boolean busStopDisruption) {
        this.busStopDisruption = busStopDisruption;
    }

    public boolean isServiceDiversion() {
        return serviceDiversion;
    }

    public void setServiceDiversion(boolean serviceDiversion) {
        this.serviceDiversion = serviceDiversion;
    }

    public TimeDataList getTimeDatas() {
        return timeDatas;
    }

    @Override
    public String getObjectId() {
        // For example, stopId "A12", refService "5" and operatorId "1" give "A12_5_1".
        return stopId + "_" + refService + "_" + operatorId;
    }

    @Override
    public String toString() {
        return "StopId : " + stopId + ", Mnemo Service : " + mnemoService + ", Exploitant : " + operatorId;
    }

    @Override
    public void initFromWSObject(WSObject obj) throws BTWSDataException {

        // Unlike the setters, loading assigns the WSObject values directly, with no null
        // filtering.
        operatorId = obj.getString("operatorId");
        stopId = obj.getString("stopId");
        stopName = obj.getString("stopName");
        refService = obj.getString("refService");
        mnemoService = obj.getString("mnemoService");
        nameService = obj.getString("nameService");
        // A fresh TimeDataList is built from this same object, so it replaces any earlier times
        // rather than adding to them.
        timeDatas = new TimeDataList();
        timeDatas.initFromWSObject(obj);

        globalDisruption = obj.getBoolean("globalDisruption");
        serviceDisruption = obj.getBoolean("serviceDisruption");
        busStopDisruption = obj.getBoolean("busStopDisruption");
        serviceDiversion = obj.getBoolean("serviceDiversion");
    }
}
