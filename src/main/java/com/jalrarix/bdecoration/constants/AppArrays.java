/*
 * Holds the supported cities as a static key-to-name map, filled once by a static initializer,
 * with lookups in both directions. All of this state is static, so it is shared by the whole
 * process.
 */
package com.jalrarix.bdecoration.constants;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppArrays {
    public static Context context;

    /**
     * A LinkedHashMap keeps insertion order, so both getCitys and getCityShowNames list "nj"
     * before "hf".
     */
    public static Map<String, String> citys = new LinkedHashMap<String, String>();
    public static String default_tel="400-8181-365";
    static {
        citys.put("nj","南京");
        citys.put("hf","合肥");
    }

    public static List<String> localCityName = null;

    public static Map<String, String> getCitys() {
        return citys;
    }

    public static String getCityKey(String citypy) {
        return null;
    }

    /**
     * Despite the parameter name, this matches the argument against the map keys and returns the
     * value, e.g. "nj" gives "南京". An unknown key gives null, and a null argument throws
     * NullPointerException.
     */
    public static String getCity(String cityName) {
        String cityKey = null;
        for (Map.Entry<String, String> city : citys.entrySet()) {
            if (cityName.equals(city.getKey())) {
                cityKey = city.getValue();
            }
        }
        return cityKey;
    }


    /**
     * Returns a fresh array of the keys, not of the display names, in insertion order.
     */
    public static String[] getCityShowNames() {
        return citys.keySet().toArray(new String[0]);
    }

    /**
     * Reverse of getCity: it matches against the values and returns the key, e.g. "合肥" gives "hf".
     * With no match it returns the empty string, not null. The loop does not stop early, so if two
     * keys shared a value the later one would win.
     */
    public static String getCityShowname(String city) {
        String showname = "";
        for (Map.Entry<String, String> cityskv : citys.entrySet()) {
            if (city.equals(cityskv.getValue())) {
                showname = cityskv.getKey();
            }

        }
        return showname;
    }


}
