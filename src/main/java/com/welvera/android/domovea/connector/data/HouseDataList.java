package com.welvera.android.domovea.connector.data;

import com.welvera.android.domovea.connector.common.Result;

import java.util.List;

/**
 * Class containing data retrieved from list house request.
 * 
 */
public class HouseDataList extends Result {

   /** List of houses available. */
    public List<HouseData> datas;

}
