/* Stand-in for the AMap SDK: the error a search service may raise. */
package com.amap.api.services.core;

public class AMapException extends Exception {
}
