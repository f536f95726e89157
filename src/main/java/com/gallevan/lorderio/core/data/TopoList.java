/*
 * Cached list of Topo entries. Each initFromWSObject call reads one Topo from the top-level object
 * itself, not from an array, and appends it through addObject.
 */
package com.gallevan.lorderio.core.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.utils.WSObject;

import java.io.Serializable;
import java.util.List;

/**
 * A Topo list - stored in cache
 */
public class TopoList extends BTList<Topo> implements Serializable {
    private static final long serialVersionUID = 121909314822562771L;

    public TopoList() {
        cacheActive = true;
        cacheId = "TopoList";
    }

    /**
     * @return topo id of the first topo, or a placeholder text when the list is empty
     */
    @JsonIgnore
    public String getGlobalTopoId() {
        // Only the first entry counts; an empty list yields the fixed text instead of throwing.
        return (size() > 0) ? getObjectFromIndex(0).getTopoId() : "Uninitialized Topo id";
    }

    @Override
    public List<Topo> getList() {
        return list;
    }

    @Override
    public void initFromWSObject(final WSObject obj) throws BTWSDataException {
        super.initFromWSObject(obj);
        Topo topo = new Topo();
        // Topo's own init stamps its loading date with the current time.
        topo.initFromWSObject(obj);
        addObject(topo);
    }

    @JsonIgnore
    @Override
    public int getDataId() {
        return DataProvider.DATA_ID_TOPO;
    }
}
