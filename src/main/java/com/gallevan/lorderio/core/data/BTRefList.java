/*
 * A never-cached list of plain string references, such as a bus stop's service and destination
 * refs, with an exact-match membership test.
 */
package com.gallevan.lorderio.core.data;

import com.gallevan.lorderio.core.exceptions.BTWSDataException;
import com.gallevan.lorderio.core.utils.WSObject;

import java.util.List;

public class BTRefList extends BTList<String> {

    private static final long serialVersionUID = -964275223371151209L;

    public BTRefList() {
        super();

        cacheActive = false;
    }

    public int getDataId(){
        return 0;
    }

    public List<String> getList(){
        return list;
    }

    @Override
    public void initFromWSObject(WSObject obj) throws BTWSDataException {
        super.initFromWSObject(obj);
    }

    /**
     * compareTo makes the match exact and case-sensitive, and an empty list gives false.
     */
    public boolean idRefInList(String ref){

        for (String cur : list){
            if (cur.compareTo(ref) == 0){
                return true;
            }
        }
        return false;
    }
}
