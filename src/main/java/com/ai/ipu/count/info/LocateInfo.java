/*
 * Holds one location result as plain strings: administrative names, area codes, a description, and
 * the coordinates with accuracy, provider and altitude. It does no conversion or checking; every
 * field starts null and keeps whatever its setter is given, so readers must allow null for any
 * part that was never set.
 */
package com.ai.ipu.count.info;

/**
 * 定位信息，由LocateInfoUtil在定位成功时填写
 */
public class LocateInfo {
    private String country;
    private String province;
    private String city;
    private String district;
    private String adCode;
    /**
     * city_Code and locate_desc keep their underscores, and their accessors repeat them, so
     * getCity_Code and getLocate_desc are the names callers use.
     */
    private String city_Code;
    private String locate_desc;
    /**
     * Coordinates, accuracy and altitude are kept as text, so the number format is whatever the
     * caller passed to the setter.
     */
    private String longitude;
    private String latitude;
    private String accuracy;
    private String provider;
    private String altitude;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getCity_Code() {
        return city_Code;
    }

    public void setCity_Code(String city_Code) {
        this.city_Code = city_Code;
    }

    public String getLocate_desc() {
        return locate_desc;
    }

    public void setLocate_desc(String locate_desc) {
        this.locate_desc = locate_desc;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }
}
