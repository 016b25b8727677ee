package com.solvara.diaoyu.config;

/**
 * Server settings found at start.
 */
public class Project {
    /** backend address from the HTTP DNS answer, "" until it is known */
    public static String SERVER_IP = "";

    /** the HTTP DNS that answers the backend's address; system property diaoyu.httpdns points it elsewhere */
    public static String HTTP_DNS = System.getProperty("diaoyu.httpdns", "http://119.29.29.29");
}
