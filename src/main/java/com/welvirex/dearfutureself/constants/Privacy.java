/*
 * String labels for the two privacy settings, private and public.
 */
package com.welvirex.dearfutureself.constants;

public class Privacy {

    public static final String PRIVACY_PRIVATE = "Private";
    public static final String PRIVACY_PUBLIC = "Public";

}
