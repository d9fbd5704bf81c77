/*
 * Small static helpers: reading the saved user token from private shared preferences, formatting
 * the current local time, and parsing an order date for list headers.
 */
package eu.beltedex.vaocontainers.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HelperUtils {
    public static String getUserToken(Activity activity) {
        // Returns null when nothing has been stored under USER_TOKEN.
        SharedPreferences preferences = activity.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        return preferences.getString("USER_TOKEN", null);
    }

    public static String currentDateTime() {
        // Formats the current moment in the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }

    public static String setOrderListHeaderDate(String date) throws ParseException {
        String dateName = "";

        DateFormat formatter;
        Date date1;

        formatter = new SimpleDateFormat ("yyyy-MM-dd");
        // Throws ParseException unless the text begins with a yyyy-MM-dd date; text after a valid
        // date is ignored.
        formatter.parse(date);

        date1=new SimpleDateFormat("yyyy-MM-dd").parse(date);
        Date date2=new Date();
        Log.d("Fecha:",date1.toString()+" "+date2);
        return dateName;
    }
}
