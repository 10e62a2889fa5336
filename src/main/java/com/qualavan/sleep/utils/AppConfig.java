/*
 * Stores the sleep timer delay and a JSON array of selectable delays, all in milliseconds, in the
 * private "configs" preferences file.
 */
package com.qualavan.sleep.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualavan.sleep.app.SleepApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppConfig {
	
	static SharedPreferences sPreferences;
	public static final int UNLOCK_FREE = 3;
	
	static {
		// Needs the application instance to exist before this class is first used.
		sPreferences = SleepApplication.currentApplication().getSharedPreferences("configs", Context.MODE_PRIVATE);
	}
	
	public static void setTimerDelay(long delay){
		sPreferences.edit().putLong("timerDelay",delay).apply();
	}
	
	public static long getTimerDelay(){
		// Falls back to 15 * 60 * 1000 = 900000 ms when nothing was saved.
		return sPreferences.getLong("timerDelay",15 * 60 * 1000);//默认15分钟 ms
	}
	
	public static List<Long> getTimerDelayList(){
		List<Long> list = new ArrayList<>();
		String timerList = sPreferences.getString("timerList","[]");
		try{
			JSONArray array = new JSONArray(timerList);
			// A missing or empty list is seeded with 15, 30, 45 and 60 minutes and written back.
			// Removing every entry therefore brings these defaults back on the next read.
			if(array.length()==0){
				list.add(15 * 60 * 1000L);//默认15分钟 ms
				list.add(30 * 60 * 1000L);
				list.add(45 * 60 * 1000L);
				list.add(60 * 60 * 1000L);
				for(int i=0;i<list.size();i++){
					array.put(list.get(i));
				}
				sPreferences.edit().putString("timerList", array.toString()).apply();
			}else {
				for(int i=0;i<array.length();i++){
					list.add(array.getLong(i));
				}
			}
		}catch (JSONException e){
			// On a parse error the returned list holds whatever was read before the failure,
			// possibly nothing.
			e.printStackTrace();
		}
		return list;
	}
	
	public static void removeTimerDelay(long timer){
		String timerList = sPreferences.getString("timerList","[]");
		try {
			JSONArray array = new JSONArray(timerList);
			for(int i=0;i < array.length();i++){
				if(timer==array.getLong(i)){
					// Only the first matching entry goes; the list is rewritten even when nothing
					// matched.
					array.remove(i);
					break;
				}
			}
			sPreferences.edit().putString("timerList",array.toString()).apply();
		}catch (JSONException e){
			e.printStackTrace();
		}
	}
	
	public static void addTimerDelay(long timer){
		String timerList = sPreferences.getString("timerList","[]");
		try {
			JSONArray array = new JSONArray(timerList);
			for(int i=0;i < array.length();i++){
				if(timer==array.getLong(i)){ //已经存在的timer不再添加
					return;
				}
			}
			// New delays are appended, so the list keeps insertion order, not sorted order.
			array.put(timer);
			sPreferences.edit().putString("timerList",array.toString()).apply();
		}catch (JSONException e){
			e.printStackTrace();
		}
	}
	
}
