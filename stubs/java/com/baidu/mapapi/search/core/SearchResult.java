// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.core): the outcome of a search.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public ERRORNO error = ERRORNO.NO_ERROR;

    public enum ERRORNO {
        NO_ERROR,
        /** The search found nothing. */
        RESULT_NOT_FOUND,
        /** The search could not be made (no geocoder service or no network). */
        NETWORK_ERROR
    }
}
