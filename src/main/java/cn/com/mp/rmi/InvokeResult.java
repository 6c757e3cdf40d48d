/*
 * Wraps one JSON reply from a remote call. A call counts as successful only when retCode is the
 * integer 0, and only then is result exposed.
 */
package cn.com.mp.rmi;

import org.json.JSONException;
import org.json.JSONObject;

public class InvokeResult {

    private JSONObject originalResult ;

    public InvokeResult(JSONObject obj){
        this.originalResult = obj ;
    }

    /**
     * E.g. {"retCode":0,"result":true} gives Boolean.TRUE; a failed call or a missing "result"
     * gives null.
     */
    public Object getResult(){
        Object rtn = null ;
        if(isSucceed()){
            try{
                if(originalResult != null && originalResult.has("result")){
                    rtn = originalResult.get("result") ;
                }
            }catch (Exception e){e.printStackTrace();}
        }
        return rtn ;
    }

    public JSONObject getOriginalResult() {
        return originalResult;
    }


    public boolean isSucceed(){
        boolean rtn = false ;
        Object o ;
        try {
            o = originalResult != null ? originalResult.get("retCode") : null ;
        }catch(JSONException e){
            o = null;
        }
        // A string "0" or a missing retCode counts as failure, because the value must be an
        // Integer equal to 0.
        rtn = o instanceof Integer && o.equals(new Integer(0));
        return rtn ;
    }
}
