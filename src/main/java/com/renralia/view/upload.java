/*
 * Reads and migrates the app's private SharedPreferences file. judgeuid returns the stored
 * PREF_USERID, or "0" when it is absent. uploadcheck runs only while the completion flag is 0.
 * When a uid exists, it rewrites every stored entry as a String through ApiConnectMgr.pass and
 * then saves the flag; when no uid exists, it only saves the flag.
 */
package com.renralia.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.renralia.api.ApiActivityMgr;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.define.define;

import java.util.Map;

public class upload {
	
	/**
	 * For example, a domain of "abc" gives "SETTINGS_ABC".
	 */
	public static final String PREFERENCE_NAME = "SETTINGS_" + define.CONTENTS_DOMAIN.toUpperCase();
	
	public static SharedPreferences getPreferences(Context context){
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	public static String judgeuid(){
		
		Activity act = ApiActivityMgr.getActivity();
		SharedPreferences sp = act.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return sp.getString("PREF_USERID", "0");
		
	}
	
	public static void uploadcheck(){
		
		Activity act = ApiActivityMgr.getActivity();
		SharedPreferences sp = act.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		String userid;
		
		ApiPreferences.loadAplUid2();
		userid = ApiPreferences.loadAplUid2();
    	ApiTraceLog.LogE("UID判定:" + userid);
    	
    	if(ApiPreferences.loadCompFlag() == 0){
    		
    		ApiTraceLog.LogD(" 暗号化対応が入ってない場合 ");
    		
    		if(ApiPreferences.loadAplUid2() != null && ApiPreferences.loadAplUid2().length() > 0){
    			
    			ApiTraceLog.LogD(" UIDがある場合ここを通る ");
    			
	    		if(ApiPreferences.loadCompFlag() == 0){
	    			
	    			ApiTraceLog.LogD(" 現在がverからのアップデートの場合ここをとおる ");
		    		
	    			// Each entry is read as a String, then an int, then a boolean, with each
	    			// ClassCastException moving on to the next type. Every entry is committed on
	    			// its own.
	    			for(Map.Entry<String, ?> entry : sp.getAll().entrySet()){
		    			try{
		    				String text = sp.getString(entry.getKey(), "");
			    			// After migration every value is stored as a String, so later reads
			    			// must use getString.
			    			editor.putString(entry.getKey(), ApiConnectMgr.pass(text));
			    			editor.commit();
		    			}catch(ClassCastException ce){
		    				try{			    				    				
		    					Integer number = sp.getInt(entry.getKey(), 0);
			    				editor.putString(entry.getKey(), ApiConnectMgr.pass(number)); 
				    			editor.commit();
		    				}catch(ClassCastException ce2){
			    				
		    				Boolean flag = sp.getBoolean(entry.getKey(), false);
		    				editor.putString(entry.getKey(), ApiConnectMgr.pass(flag)); 
			    			editor.commit();
		    				}
		    				
		    			}
	    			}
	    			// The flag is saved only after the loop, so a run that stops part way repeats
	    			// on the next call.
	    			ApiPreferences.saveCompFlag();
	    		}
    		}
    		else{
    			
    			ApiTraceLog.LogD(" 新規だとここを通る ");
    			// A fresh install has nothing to convert, so only the flag is set.
    			ApiPreferences.saveCompFlag();
    			
    		}
    	}
		
	}
}
