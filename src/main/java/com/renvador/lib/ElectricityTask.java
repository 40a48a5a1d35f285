/*
 * Keeps a battery percentage: a Timer registers a receiver for ACTION_BATTERY_CHANGED right away
 * and then every time_ms. The receiver stores level*100/scale and unregisters itself.
 * GetElectricity returns the last value, 0 before any broadcast.
 */
package com.renvador.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;

//通过广播定时查询电量
class ElectricityTask {
	private static Timer m_timer = null;
	private static Cocos2dxActivity m_activity = null;
	private int m_electricity = 0;
	private BroadcastReceiver m_receiver = null;
	
	ElectricityTask(Cocos2dxActivity activity, int time_ms ){
		m_activity = activity;
		m_timer = new Timer();
		m_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
					int current = intent.getExtras().getInt("level");// 获得当前电量
					int total = intent.getExtras().getInt("scale");// 获得总电量
					// Integer math truncates: level 45 on scale 50 gives 90, level 1 on scale 3
					// gives 33.
					m_electricity = current * 100 / total;
					try{
						// Unregistering lets the next timer tick register again; the broadcast is
						// sticky, so each registration delivers the current level.
						m_activity.unregisterReceiver(m_receiver);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		};
		
		m_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				m_activity.registerReceiver(m_receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			}
		}, 0, time_ms);
	}
	public int GetElectricity(){
		return m_electricity;
	}

}
