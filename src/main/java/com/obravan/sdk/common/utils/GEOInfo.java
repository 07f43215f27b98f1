/*
 * Mutable location record: geoType is fixed at construction, every other field starts at 0 or null
 * and is filled through setters, and toJSONStr flattens the record into a JSON string for the
 * game.
 */
package com.obravan.sdk.common.utils;

import org.json.JSONObject;

import java.util.Date;

/**
 * A location: geoType 1 from the IP address, 2 from a device fix.
 */
public class GEOInfo {

    /**
     * final and set only by the constructor; values other than 1 and 2 are stored as given, since
     * nothing checks them.
     */
    private final int geoType;
    /**
     * Latitude and longitude stay 0.0 until set, so a record whose coordinates were never filled
     * reports the point 0,0.
     */
    private double latitude;
    private double longitude;
    private int cityCode;
    private int provinceCode;
    private String cityName;
    private String provinceName;
    private String districtName;
    private String streetName;
    private String streetNumber;
    private String address;
    /**
     * Has a getter and setter but is not written by toJSONStr.
     */
    private Date updateTime;

    public GEOInfo(int geoType) {
        this.geoType = geoType;
    }

    public int getGEOType() {
        return geoType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    /** Nothing writes it: 0, "no location", as ADHelper reads it. */
    public int getProvinceCode() {
        return provinceCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /** The location for the game, with the keys of the geo_info preferences; null on error. */
    public String toJSONStr() {
        // JSONObject.put with a null value removes the key, so null strings become absent keys: a
        // record with only coordinates yields just geotype, latitude, longitude and citycode.
        try {
            JSONObject json = new JSONObject();
            json.put("geotype", geoType);
            // put with a double throws JSONException for NaN or infinite coordinates, and that
            // exception is what makes the method return null.
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("citycode", cityCode);
            json.put("cityname", cityName);
            // provinceName is written under the key province, not provincename; provinceCode and
            // updateTime are not written at all.
            json.put("province", provinceName);
            json.put("district", districtName);
            json.put("street", streetName);
            json.put("streetnumber", streetNumber);
            json.put("address", address);
            return json.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
