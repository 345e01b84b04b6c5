/*
 * Shared constants: a 720 by 1280 design screen, a small-icon width, a server route address and
 * two error codes, plus mutable current-user name and password strings.
 */
package com.almera.pandian;

public class PublicConstValues {
    public static final int DESIGN_SCREEN_WIDTH = 720;
    public static final int DESIGN_SCREEN_HEIGHT = 1280;
    public static final int DESIGN_SMALLICON_WIDTH = 44;
	
	public static final String SERVER_URL = "http://www.bookstore.example:8000/route.aspx";
	
    public static String CURRENT_USERNAME = "";
    public static String CURRENT_USERPASSWORD = "";
    
    public static final int JSON_ERROR = 6180;
    public static final int CONNECTION_ERROR = 6181;
}
