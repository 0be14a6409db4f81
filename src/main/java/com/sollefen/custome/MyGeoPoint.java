/*
 * Serializable pair of boxed Double values, LatitudeE6 and LongitudeE6, with plain getters and
 * setters.
 */
package com.sollefen.custome;

import java.io.Serializable;

public class MyGeoPoint implements Serializable{
	private static final long serialVersionUID = 1L;
    /**
     * Boxed, so either value can be null; the fields are also visible within the package.
     */
    Double LatitudeE6;
    Double LongitudeE6;
public MyGeoPoint(Double LatitudeE6,Double LongitudeE6){
	this.LatitudeE6 = LatitudeE6;
	this.LongitudeE6 = LongitudeE6;
}
public Double getLatitudeE6() {
	return LatitudeE6;
}
public void setLatitudeE6(Double latitudeE6) {
	LatitudeE6 = latitudeE6;
}
public Double getLongitudeE6() {
	return LongitudeE6;
}
public void setLongitudeE6(Double longitudeE6) {
	LongitudeE6 = longitudeE6;
}
}
