/*
 * Outcomes of Connector.login: success, failure, existing session, offline, or missing user name.
 */
package cn.com.mp.rmi;

public enum LoginResult {
    SUCCEED,FAIL,ALREADY,OFFLINE,NEEDLOGINWINDOW;
}
