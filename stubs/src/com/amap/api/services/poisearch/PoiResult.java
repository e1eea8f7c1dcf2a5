/* Stand-in for the AMap SDK: a POI search answer (never made here; see PoiSearch). */
package com.amap.api.services.poisearch;

public class PoiResult {
}
