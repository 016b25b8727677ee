/*
 * Holds a request address plus five string keys whose values equal their field names; none is
 * final.
 */
package com.solvara.diaoyucsh.xl;

public class Constants {
    public static String URL = "http://www.app-host.example/index.php?c=api&m=app&appid=APP_ID_PLACEHOLDER";


    public static String ifShow = "ifShow";
    public static String ShowWeb = "ShowWeb";
    public static String Url = "Url";
    public static String UpdateUrl = "UpdateUrl";
    public static String IsUpdate = "IsUpdate";

}
