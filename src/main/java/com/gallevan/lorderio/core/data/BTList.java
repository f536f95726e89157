/*
 * Holds an ordered in-memory list of typed items that subclasses fill from a WSObject, and offers
 * lookup and removal by index or by object id. Id lookups cast each item to IBTObject and compare
 * its getObjectId() exactly, so the items must implement that interface. Subclasses call
 * initFromWSObject here first to empty the list before adding parsed items, and set cacheActive
 * and cacheId in their constructors.
 */
package com.gallevan.lorderio.core.data;

import com.gallevan.lorderio.core.Static;
import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.utils.WSObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BTList<T> implements IBTList {

    private static final long serialVersionUID = 1L;
    /**
     * getList returns this list itself, so callers that change it change this object.
     */
    protected List<T> list = new ArrayList<T>();
    protected String topoId = "";
    protected boolean cacheActive = false;
    protected  String cacheId = "BTList";

    public List<T> getList(){
        return list;
    }

    protected BTList() {
    }

    public String getTopoId() {
        return topoId;
    }

    public void setTopoId(String topoId) {
        this.topoId = topoId;
    }

    /**
     * True only when the global cache switch and this instance's flag are both on.
     */
    public boolean isCacheActive() {
        return (Static.getConstants().ACTIVE_CACHE() && cacheActive);
    }

    public String getCacheId() {
        return cacheId;
    }

    public void addObject(T object){

        this.list.add(object);
    }

    public void addObjects(List<T> objects){

        for (T cur : objects){
            this.list.add(cur);
        }
    }

    @SuppressWarnings("unchecked")
    public T getObjectFromId(String id){

        for (T cur : list){
            if ((((IBTObject)cur).getObjectId().compareTo(id)) == 0){
                return cur;
            }
        }
        return null;
    }

    /**
     * Returns -1 when no item matches, and removeObjectFromId passes that value straight on.
     */
    public int getIndexFromId(String id){

        for (int iCur = 0; iCur < this.size(); iCur++){
            T cur = getObjectFromIndex(iCur);
            if ((((IBTObject)cur).getObjectId().compareTo(id)) == 0){
                return iCur;
            }
        }
        return -1;
    }

    public void clear(){

        list.clear();
    }

    public int size(){

        return list.size();
    }

    public T getObjectFromIndex(int index){

        return list.get(index);
    }

    /**
     * Empties the list and topoId so that a reload replaces earlier content rather than adding to
     * it.
     */
    @Override
    public void initFromWSObject(WSObject obj) throws BTWSDataException {

        clear();
        topoId = "";
    }

    public void removeObjectFromId(String id){

        int index = getIndexFromId(id);
        removeObjectFromIndex(index);
    }

    /**
     * An index of -1 or one past the end is ignored, so removing an unknown id does nothing.
     */
    public void removeObjectFromIndex(int index){

        if (index != -1 && this.size() > index) {
            list.remove(index);
        }
    }
}
