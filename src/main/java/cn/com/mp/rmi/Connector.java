/*
 * Keeps one shared HTTP session to a server that runs named service methods. Each call posts a
 * class name, a method name and a JSON-array argument string to the servlet URL, then wraps the
 * JSON reply in an InvokeResult. init reads the server address and credentials from default shared
 * preferences and replaces the singleton when any of them changed. login first asks whether the
 * session already belongs to the user, and only then sends the credentials. The network check
 * needs Config's current context to be set first.
 */
package cn.com.mp.rmi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.com.mp.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Connector {
    /**
     * Created lazily; later calls reuse it whatever URL they pass.
     */
    private static Connector instance = null ;
    private String url = null,servletURL = null;
    /**
     * Carries the session cookies, so every remote call made through it belongs to the same login.
     */
    DefaultHttpClient httpClient  = null ;
    private String userName ;
    private String password ;
    /**
     * True only after a login call succeeded in this instance; an ALREADY result leaves it
     * unchanged.
     */
    private boolean connected;
    private boolean preventAlert ;
    /**
     * servletURL is the base URL followed by the relative path, e.g. base plus "/RMIServlet" from
     * the one-argument constructor.
     */
    private Connector(String url,String servletRelativePath){
        this.url = url ;
        this.servletURL = url + servletRelativePath;
        initHttpClient();
    }

    private Connector(String url){
        this(url,"/RMIServlet");
    }

    /**
     * The url argument counts only when no instance exists yet; to switch servers, use init or
     * refresh.
     */
    public static Connector getInstance(String url){
        if(instance == null) instance = new Connector(url);
        return instance;
    }

    public static Connector getInstance(){
        String url = Constants.DEFAULT_SERVER_ADDR ;
        return getInstance(url);
    }

    public DefaultHttpClient getHttpClient() {
        return httpClient;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Always uses the "/RMIServlet" path, whatever path the instance was built with.
     */
    public void setUrl(String url) {
        this.url = url;
        this.servletURL = url + "/RMIServlet" ;
    }

    private void setLoginInfo(String userName,String password){
        this.userName = userName ;
        this.password = password ;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isPreventAlert() {
        return preventAlert;
    }

    /**
     * Stores the credentials so later login() calls, for example after a session expires, can
     * reuse them.
     */
    public LoginResult login(String userName,String password) throws IOException, JSONException {
        this.userName = userName ;
        this.password = password ;
        return login();
    }

    /**
     * Result order: OFFLINE if no active network, NEEDLOGINWINDOW if no user name, ALREADY if the
     * server reports this user is logged in, otherwise SUCCEED or FAIL from the login call.
     */
    public LoginResult login() throws IOException, JSONException {
        LoginResult rtn = null ;
        if(!checkNetWorkStatus()){
            rtn = LoginResult.OFFLINE;
        }else if(StringUtil.isNullOrEmpty(userName)){
            rtn = LoginResult.NEEDLOGINWINDOW;
        }else {
            // Checks the existing session first, so a valid cookie avoids sending the password
            // again.
            InvokeResult ret = internalInvoke("UserService", "isLoginAs", obj2JsonStr(new String[]{userName}));
            if(ret != null && ret.isSucceed() && (Boolean) ret.getResult()){
                rtn = LoginResult.ALREADY;
            }else{
                // Cleared before the attempt, so a failed or throwing login leaves the connector
                // marked as not connected.
                connected = false ;
                preventAlert = false ;
                ret = internalInvoke("UserService", "login", obj2JsonStr(new String[]{userName, password}));
                // Succeeds only when retCode is 0 and the result is true; a result of false gives
                // FAIL.
                rtn = ret != null && ret.isSucceed() && (Boolean)ret.getResult() ? LoginResult.SUCCEED :LoginResult.FAIL ;
                connected = rtn == LoginResult.SUCCEED ;
            }
        }
        return rtn ;
    }

    public void close(){
        try{
            // The logout call is skipped unless an earlier login succeeded; a failure is only
            // logged, so close never throws.
            if(isConnected())
                internalInvoke("UserService", "logout", obj2JsonStr(new String[0]));
        }catch (Exception e1){
            Log.e("RmiConnector",e1.getMessage()+"");
        }
    }

    /**
     * params becomes the argument list, e.g. new Object[]{"u", 5} is sent as ["u",5].
     */
    public InvokeResult remoteInvoke(String classname , String method , Object[] params) throws IOException, JSONException {
        return internalInvoke(classname,method,obj2JsonStr(params));
    }

    /**
     * Synchronized, so calls run one at a time on the shared client and cookie store.
     */
    protected synchronized InvokeResult internalInvoke(String classname , String method , String params ) throws IOException, JSONException {
        try{
            HttpPost httpPost = new HttpPost(servletURL);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("className", classname));
            nameValuePairs.add(new BasicNameValuePair("methodName", method));
            // Three form fields; the initial list capacity only affects allocation.
            nameValuePairs.add(new BasicNameValuePair("params", params));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
            HttpResponse response = httpClient.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            // Any status other than 200 is an error, before the body is read.
            if(statusLine.getStatusCode() != HttpStatus.SC_OK){
                throw new IOException("HTTP return "+statusLine.getStatusCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            response.getEntity().writeTo(out);
            out.close();
            String responseString = out.toString("UTF-8");
            // The whole reply must be one JSON object, otherwise parsing fails.
            JSONObject rtn = new JSONObject(responseString);
            return new InvokeResult(rtn);
        }catch (Exception e){
            // Every failure, including JSON errors, reaches the caller as an IOException that
            // keeps only the message.
            throw new IOException(e.getMessage());
        }
    }


    /**
     * Always produces a JSON array string: collections and object arrays map element by element,
     * and a single Boolean, Number or String is wrapped, e.g. "x" becomes ["x"]. Any other type
     * gives null.
     */
    protected String obj2JsonStr(Object obj){
        String s = null;
        List<?> temp = null ;
        if(obj instanceof Collection){
            Collection<?> tempCollection = (Collection<?>)obj;
            s = new JSONArray(tempCollection).toString();
        }else if(obj.getClass().isArray()){
            temp = Arrays.asList((Object[]) obj);
            s = new JSONArray(temp).toString();
        }else if(obj instanceof Boolean || obj instanceof Number || obj instanceof  String){
            temp = Arrays.asList(obj);
            s = new JSONArray(temp).toString();
        }
        return s;
    }

    private void initHttpClient(){
        BasicHttpParams httpParameters = new BasicHttpParams();
        // 5000 ms limits for connecting and for waiting on data on every remote call.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
        HttpConnectionParams.setSoTimeout(httpParameters, 5000);
        httpClient = new DefaultHttpClient(httpParameters);
    }


    /**
     * Live cookies of the shared session, or null when no client exists.
     */
    public List<Cookie> getCookies(){
        return httpClient != null ? httpClient.getCookieStore().getCookies() : null ;
    }

    public static boolean checkNetWorkStatus() {
        // Needs Config's current context to be set, or this line fails.
        ConnectivityManager cm = (ConnectivityManager) Config.getInstance().getCurrentContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cm.getActiveNetworkInfo();
        boolean isNetConnective = false;
        if (netinfo != null && netinfo.isConnected()) {
            isNetConnective = true;
        }
        return isNetConnective;
    }

    /**
     * Preferences win over defaults, e.g. with nothing stored it uses the default server and demo
     * credentials.
     */
    public static void init(Context context){
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context);
        // Always true here, so the credential check below decides whether the instance is
        // replaced.
        boolean online = true;
        String serverAddr = setting.getString(Constants.KEY_SERVER_ADDR, Constants.DEFAULT_SERVER_ADDR);
        String userName = setting.getString(Constants.KEY_USER_NAME, Constants.DEFAULT_USER_NAME);
        String password = setting.getString(Constants.KEY_PASSWORD, Constants.DEFAULT_PASSWORD);
        // Replaces the instance if it has no URL or credentials yet, or if the stored server, user
        // or password differ from the current ones.
        if(instance != null && (!online || instance.getUrl() == null || instance.userName == null
                || instance.password == null || !instance.getUrl().equals(serverAddr) || !instance.userName.equals(userName) || !instance.password.equals(password))){
            // Logs out the old session, if one is connected, before dropping it.
            instance.close();
            instance = null ;
        }
        // getInstance assigns the static field, so instance is non-null on the next line.
        if(instance == null)
            Connector.getInstance(serverAddr);
        // Only stores the credentials; the caller must still call login.
        if(online)
            instance.setLoginInfo(userName, password);
    }

    /**
     * Uses a fresh client with longer limits (10 s to connect, 300 s between data) but the same
     * cookie store, so the request runs in the logged-in session.
     */
    public HttpResponse execute( HttpUriRequest request) throws IOException {
        DefaultHttpClient client = new DefaultHttpClient();
        client.setCookieStore(httpClient.getCookieStore());
        client.getParams().setParameter("http.connection.timeout",10000) ;
        client.getParams().setParameter("http.socket.timeout",300000) ;
        return client.execute(request);
    }

    /**
     * Acts on the static singleton, not only on this object; the next getInstance builds a new
     * client with empty cookies.
     */
    public void refresh(){
        if(instance != null)
            instance.close();
        instance = null ;
    }
}
