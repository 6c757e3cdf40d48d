/*
 * Shared keys and defaults: the preference keys and default server and credentials that
 * Connector.init falls back on, plus integer codes. The fields are static but not final, so code
 * elsewhere can change them at run time.
 */
package cn.com.mp.rmi;

public class Constants {

    public static boolean UMENG_LOG = true ;
    public static boolean DEFAULT_SAVE_PASSWORD = false ;

    /**
     * Key names for default shared preferences, read by Connector.init.
     */
    public static String KEY_SERVER_ADDR = "ServerAddr";
    public static String KEY_USER_NAME = "UserName";
    public static String KEY_PASSWORD = "Password";

    public static String KEY_SAVE_PASSWORD = "SavePassword" ;
    public static String KEY_SMS_ADDR = "SmsAddr";


    public static String DEFAULT_SERVER_ADDR = "http://203.0.113.10:8080/QK";
    public static String DEFAULT_SMS_ADDR = "http://www.ucpaas.com/maap/sms/code";
    public static String DEFAULT_USER_NAME = "demo" ;
    public static String DEFAULT_PASSWORD = "demo" ;

    /**
     * Codes 1 to 3 are positive; the exit codes are negative, so they never clash with them.
     */
    public static int CODE_REQUEST = 1;
    public static int CODE_REQUEST_EMAIL = 2;
    public static int CODE_REGISTER = 3;
    public static int CODE_EXIT_APP = -1;
    public static int CODE_EXIT_RESTART = -2;




}
