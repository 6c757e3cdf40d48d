/*
 * Process-wide settings holder: user settings persist as one JSON object in the app-private file
 * config.json, and system settings live only in memory as a JSON array. setCurrentContext must be
 * called first, because loading, saving and error alerts all use that context. Error alerts cast
 * it to BaseActivity, so it must be one. The first context given triggers a load, and each save
 * rewrites the whole file from the in-memory object.
 */
package cn.com.mp.rmi;

import android.content.Context;

import cn.com.mp.util.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Config {
    /**
     * Eagerly created singleton; every caller shares the same context and cached settings.
     */
    private static Config instance = new Config();
    private Context context ;
    /**
     * In-memory copy of config.json, null until the first reload.
     */
    private JSONObject config ;
    /**
     * Array of objects, each with "key" and "value" strings, supplied from outside and never
     * persisted.
     */
    private JSONArray systemConfig = null;

    public static Config getInstance(){
        return instance ;
    }

    private Config(){}

    public Context getCurrentContext() {
        return context;
    }

    public void setCurrentContext(Context context) {
        this.context = context;
        // Loads only once; later context changes keep the cached settings.
        if(config == null) reloadConfig();
    }

    public String getUserAlias(){
        String rtn = null ;
        try {
            // Gives "" before any load, but null when the loaded object has no userAlias, because
            // the JSONException leaves rtn unset.
            rtn = config == null ? "" :config.getString("userAlias");
        } catch (JSONException e) {}
        return rtn ;
    }

    public void setUserAlias(String userAlias){
        // Persists immediately, so the new alias survives a restart without a separate save call.
        saveConfig("userAlias",userAlias);
    }



    public void reloadConfig(){
        try {
            // Reads from the app's private files directory of the current context, so a null
            // context fails here.
            FileInputStream fis = context.openFileInput(getConfigName());
            // available() only sizes the buffer; the loop below still reads until end of stream.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(fis.available());
            byte[] buff = new byte[1024];
            int count ;
            // read returns -1 at end of stream, which ends the loop.
            while((count = fis.read(buff)) >= 0) {
                baos.write(buff, 0, count);
            }
            fis.close();
            config = new JSONObject(baos.toString("UTF-8"));
        } catch (FileNotFoundException e){
            config = new JSONObject();
        }catch (UnsupportedEncodingException e1) {
            ((BaseActivity)context).showAlert(e1);
        } catch (JSONException e1) {
            ((BaseActivity)context).showAlert(e1);
        } catch (IOException e1) {
            ((BaseActivity)context).showAlert(e1);
        }
        // After a bad encoding or JSON error on first load, this leaves an empty object so getters
        // and saves still work; if settings were already loaded, those stay in place.
        if(config == null) config = new JSONObject();
    }

    private void saveConfig(String key,Object value){
        FileOutputStream fos = null;
        try {
            // The in-memory object is updated before writing, so the value stays visible even if
            // the write below fails.
            config.put(key,value);
            // MODE_PRIVATE truncates the file, and the full object is written back, not just the
            // changed key.
            fos = context.openFileOutput(getConfigName(), Context.MODE_PRIVATE);
            fos.write(config.toString().getBytes("UTF-8"));
            fos.close();
        }catch (JSONException e1) {
            ((BaseActivity)context).showAlert(e1);
        }catch (FileNotFoundException e) {
            ((BaseActivity)context).showAlert(e);
        }catch (UnsupportedEncodingException e1) {
            ((BaseActivity)context).showAlert(e1);
        } catch (IOException e) {
            ((BaseActivity)context).showAlert(e);
        } finally {
            try {
                if(fos != null) fos.close();
            } catch (IOException e) {
            }
        }
    }

    private String getConfigName(){
        return "config.json" ;
    }

    /**
     * 配置系统配置项
     */
    public void setSystemConfig(JSONArray config){
        this.systemConfig = config;
    }

    /**
     * 获取系统配置项
     */
    public String getSystemConfigItem(String key){
        // Linear search that returns the first entry whose key matches, e.g.
        // [{"key":"a","value":"1"},{"key":"a","value":"2"}] gives "1" for "a".
        if(systemConfig != null){
            for(int i = 0; i < systemConfig.length(); i++){
                JSONObject obj;
                try {
                    obj = systemConfig.getJSONObject(i);
                    String k = obj.getString("key"),value = obj.getString("value");
                    if(key.equals(k)){
                        return value;
                    }
                } catch (JSONException e) {
                    // A malformed entry is logged and skipped, and the search goes on with the
                    // next one.
                    e.printStackTrace();
                }
            }
        }
        // Returned both when no array has been set and when no entry matches.
        return null;
    }
}
