/*
 * Serializable holder for one resolved position, which HttpTask builds after reverse geocoding and
 * sends to its handler as Message.obj.
 */
package com.example.push;

import java.io.Serializable;

public class LocBean implements Serializable{

    /**
     * A fixed ID keeps serialized instances readable across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return "LocBean [timestamp=" + timestamp + ", longitude=" + longitude
                + ", latitude=" + latitude + ", battery=" + battery
                + ", address=" + address + ", from=" + from
                + ", range=" + range + "deviceid "+ deviceid +"]";
    }
    public double longitude;//经度
    public double latitude;//纬度
    public  long timestamp;
    public  String battery;
    public  String address;
    /**
     * from is 1 when HttpTask corrected the coordinates before building this bean.
     */
    public  int from,range;
    public String deviceid;



    /**
     * Longitude comes before latitude in the parameter list, so callers must keep that order.
     */
    public LocBean(long timestamp, double longitude, double latitude,
                   String battery, String address, int from, int range , String deviceid) {
        super();
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.battery = battery;
        this.address = address;
        this.from = from;
        this.range = range;
        this.deviceid = deviceid;

    }


}
