/*
 * Holds process-wide static state: the screen size and scale factors against a 640 by 960 design,
 * two display flags, a city weather map and a connectivity check. setScreenSize must run before
 * scaled is used; until then scale is 0 and scaled returns 0.
 */
package zenlero.tbroc.gov.tw;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;

public class Screen {
    private static int width, height;
    private static float scaleX, scaleY, scale,density;
    private static boolean short_cut_is_display, about_is_display;
    private static HashMap<String, City> cityWeather;
    
    public static void setScreenSize(int width, int height, float density) {
        Screen.width = width;
        Screen.height = height;
        // scale and scaleX both equal width / 640. For example, a width of 1080 gives 1.6875.
        Screen.scaleX = Screen.scale = (float)(width / 640.0);
        Screen.scaleY = (float)(height / 960.0);
        Screen.density = density;
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    public static float getScaleX() {
        return scaleX;
    }

    public static float getScaleY() {
        return scaleY;
    }
    
    public static int scaled(int i) {
        // The cast truncates toward zero. For example, 1.6875 × 12 = 20.25 gives 20.
        return (int) (scale * i);
    }
    
    public static float textScaled(int i) {
        // Same scaling, divided by density. For example, scale 1.5, i 20 and density 3 give 10.
        return (scale * i) / density;
    }
    
    public static void setShortCutDisplay(boolean bool) {
        short_cut_is_display = bool;
    }
    
    public static boolean isShortCutShow() {
        return short_cut_is_display;
    }
    
    public static void setAboutDisplay(boolean bool) {
        about_is_display = bool;
    }
    
    public static boolean isAboutShow() {
        return about_is_display;
    }
    
    public static void setWeatherData(HashMap<String, City> map) {
        cityWeather = map;
    }
    
    /**
     * Returns null both when no map has been set and when the id is absent.
     */
    public static City getWeatherInfo(String id) {
        if(cityWeather != null) {
            return cityWeather.get(id);
        }
        return null;
    }
    
    public static boolean haveInternet(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo i = conMgr.getActiveNetworkInfo();
        
        // True whenever getActiveNetworkInfo returns any network info.
        return (i != null);
    }
}
