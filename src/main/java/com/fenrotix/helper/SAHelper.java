package com.fenrotix.helper;

import android.content.Context;

import com.fenrotix.cinematography.ActLogin;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small helpers shared by the screens: the connectivity check, the device's address and the
 * server's UTC times shown in local time.
 */
public class SAHelper {

    /**
     * The server's date-time text, always in UTC, for example "2024-05-01T13:45:00".
     */
    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String LOCAL_FORMAT = "dd MMM yyyy hh:mm a";

    /**
     * Same check as the login screen: true when any network is connected.
     */
    public static boolean isConnectingToInternet(Context context) {
        return ActLogin.isConnectingToInternet(context);
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, as text such as
     * "192.168.1.20". Empty when there is none.
     */
    public static String getIp(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback())
                    continue;
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address.getAddress().length == 4)
                        return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Converts the server's UTC text into the device's time zone, e.g. "01 May 2024 07:15 PM".
     * Text in any other form is returned unchanged.
     */
    public static String getUtcTOLocalTime(String utcTime) {
        SimpleDateFormat server = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
        server.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = server.parse(utcTime);
            SimpleDateFormat local = new SimpleDateFormat(LOCAL_FORMAT, Locale.getDefault());
            local.setTimeZone(TimeZone.getDefault());
            return local.format(date);
        } catch (ParseException e) {
            return utcTime;
        }
    }
}
