package com.raygun.raygun4android;

/**
 * Stand-in for the Raygun crash-reporting SDK, which no reachable registry serves. Crash reporting
 * is an outside service: this only keeps the affected user that the app names, and sends nothing.
 */
public class RaygunClient {

    private static String user;

    public static void setUser(String user) {
        RaygunClient.user = user;
    }
}
