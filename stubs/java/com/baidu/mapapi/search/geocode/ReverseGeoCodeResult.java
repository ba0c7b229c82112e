// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode): the result of a reverse
// geocode. The app makes none, so none is ever produced.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
