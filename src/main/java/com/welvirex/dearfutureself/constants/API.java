/*
 * Server endpoint URLs, each built as the base URL plus a script name. The base comes from the
 * system property dearfutureself.api when it is set, and it must end with a slash.
 */
package com.welvirex.dearfutureself.constants;

public class API {

    public static final String API_BASE_URL = System.getProperty("dearfutureself.api", "https://www.app-backend.example/");

    public static final String API_REGISTER = API_BASE_URL + "register_1.0.0.php";
    public static final String API_SIGNIN = API_BASE_URL + "signin_1.0.1.php";
    public static final String API_SIGNIN_AND_PULL_RECORDS = API_BASE_URL + "signin_and_pull_records_1.0.0.php";
    public static final String API_UPLOADER = API_BASE_URL + "uploader_1.0.1.php";

}
