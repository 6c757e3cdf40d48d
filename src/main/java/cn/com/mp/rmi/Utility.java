/*
 * Static helpers shared across the app: thread pools, a Handler and a Timer for background and UI
 * work, plus file routines for the offline page store. The store lives under a "dy" directory on
 * external storage when mounted, or the data directory otherwise, and each page is an
 * "offline/<id>" folder with a possible "offline_<id>.zip" beside it. getFilesDir creates the
 * directory tree as a side effect, so every file helper can assume it exists.
 */
package cn.com.mp.rmi;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;

public class Utility {
	
	public static List<Activity> activities = new ArrayList<Activity>() ;
	
	/**
	 * new Handler() binds to the looper of the thread that first loads this class, so post runs
	 * work on that thread.
	 */
	private static Handler handler = new Handler();
	
    /**
     * Up to five tasks run at once; more submissions wait in the pool's queue.
     */
    private static ExecutorService parallelExecutor = Executors.newFixedThreadPool(5);
    /**
     * A single worker, so queued tasks run one at a time in submission order.
     */
    private static ExecutorService queueExecutor = Executors.newFixedThreadPool(1);
    /**
     * One shared Timer thread; every task scheduled on it runs on that same thread.
     */
    private static Timer timer = new Timer() ;
    public static <T> Future<T> parallelExecute(Callable<T> callable){
        return parallelExecutor.submit(callable);
    }

    public static <T> Future<T> queueExecute(Callable<T> callable){
        return queueExecutor.submit(callable);
    }
    
    
    public static File getFilesDir(){
        File parent = null ;
        // "mounted" is the state value for usable external storage.
        if("mounted".equals(Environment.getExternalStorageState())){
            parent = Environment.getExternalStorageDirectory();
        }else {
            parent = Environment.getDataDirectory() ;
        }
        // Created on demand, so callers always get an existing directory if mkdir succeeds.
        File rtn = new File(parent,"dy");
        if(!rtn.exists()) rtn.mkdir() ;
        
        
	        // An empty .nomedia file tells Android's media scanner to skip this directory's files.
	        File nomedia = new File(rtn,".nomedia");
		    if(!nomedia.exists()){
		        try {
					FileOutputStream fos = new FileOutputStream(nomedia);
					fos.close();
				} catch (IOException e) {
				}
		    }
		    
		    // Ensures the offline folder exists, so getOfflineList and removePage can work without
		    // creating it.
		    File fileItem = new File(rtn,"offline");
		    if(!fileItem.exists()) fileItem.mkdirs();
        return rtn ;
    }
    

    public static String[] getOfflineList(){
    	File offline = new File(getFilesDir(), "offline");
	    if(offline.exists()){
	    	List<String> tempList = new ArrayList<String>() ;
	    	File[] items = offline.listFiles() ;
	    	for(int i = 0 ; i < items.length ; i++){
	    		if(items[i].isDirectory()){
		    		String name = items[i].getName() ;
		    		// This folder is skipped, so the list holds only page ids.
		    		if("spreadsheetGlobal".equals(name)) continue ;
			    	tempList.add(name);
	    		}
	    	}
	    	String[] rtn = new String[tempList.size()];
	    	
	    	return tempList.toArray(rtn) ;
	    }
    	// Reached only when the offline folder is absent; plain files inside it are never listed.
    	return  new String[0];
    }

    /**
     * Returns true when no page folder exists. Otherwise it reflects whether the folder was fully
     * deleted. The zip's delete result is ignored.
     */
    public static boolean removePage(String id){
        boolean rtn = true;
    	File file = new File(getFilesDir(),"offline_" + id + ".zip");
        if(file.exists()) file.delete() ;
        
        File pageDir = new File(getFilesDir(),"offline/"+ id);
        if(pageDir.exists()){
            rtn = deleteDir(pageDir);
            // deleteDir only empties the folder, so the folder itself is removed here, and only
            // after that succeeds.
            if(rtn)rtn  = pageDir.delete();
		}
		return rtn;
	}
    
    /**
     * Deletes everything inside file, depth first, but not file itself. It stops at the first
     * entry that cannot be deleted and returns false, leaving later entries in place.
     */
    protected static boolean deleteDir(File file){
    	boolean rtn = true;
        for(File sub : file.listFiles()){
            if(sub.isDirectory()) rtn = deleteDir(sub);
            if(rtn) rtn = sub.delete() ;
            if(!rtn) break ;
        }
        return  rtn;
    }

    /**
     * toDir must already exist. Subfolders are created as needed, and existing files with the same
     * name are overwritten.
     */
    public static void copyDir(File fromDir , File toDir) throws IOException {
        for(File fromItem : fromDir.listFiles()){
            File toItem = new File(toDir,fromItem.getName());
            if(fromItem.isDirectory()){
                if(!toItem.exists()) toItem.mkdir();
             copyDir(fromItem,toItem);
            }else{
                copyFile(fromItem,toItem);
            }
        }
    }

    public static void copyFile(File fromFile ,File toFile) throws IOException {
        // try-with-resources closes both streams even when a read or write throws.
        try (InputStream inStream = new FileInputStream(fromFile);
             FileOutputStream fos = new FileOutputStream(toFile)) {
            byte[] buffer = new byte[1024];
            int count ;
            while((count = inStream.read(buffer)) >= 0)
                fos.write(buffer,0,count);
        }
    }

    /**
     * Page ids related to id, read from offline/<id>/pagerelation.json as a JSON array of strings,
     * e.g. ["a","b"]; an empty list when the file is missing.
     */
    protected static List<String> getRelationPage(Context context,String id) throws IOException, JSONException {
        List<String> rtn = new ArrayList<String>() ;
        String content = getFileContent(getFilesDir(),"offline/"+id+"/pagerelation.json");
        if(content != null){
            JSONArray pageList = new JSONArray(content) ;
            for(int i = 0 ; i < pageList.length() ;i++){
                rtn.add(pageList.getString(i)) ;
            }
            return rtn ;
        }
		return rtn  ;
    }
    
    /**
     * Whole file decoded as UTF-8, or null when it does not exist.
     */
    public static String getFileContent(File dir, String fileName) throws IOException{
    	String rtn ;
	    File file = new File(dir, fileName);
	    if(file.exists()){
	        FileInputStream fis = new FileInputStream(file);
	        ByteArrayOutputStream baos = new ByteArrayOutputStream(fis.available());
	        byte[] buf = new byte[1024] ;
	        int count ;
	        while((count = fis.read(buf)) >= 0)
	           baos.write(buf,0,count);
	        fis.close() ;
	         rtn = baos.toString("UTF-8") ;
	    }else{
	    	rtn = null ;
	    }
	    return rtn ;
    }

    /**
     * Creates a handler only when none exists, bound to the calling thread's looper.
     */
    public static void initHandler(){
    	if(handler == null) handler = new Handler() ;
    }
    
    public static void post(Runnable r){
    	 handler.post(r);
    }

	public static Timer getTimer() {
		return timer ;
	}




}
