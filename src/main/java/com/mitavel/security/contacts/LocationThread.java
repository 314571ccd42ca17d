/*
 * Worker thread for LocationHelper: prepares a Looper, publishes it to owner.looper, requests
 * updates, then runs the loop until that looper is quit.
 */
package com.mitavel.security.contacts;

import android.os.Looper;

class LocationThread extends Thread{
    final LocationHelper owner;
    LocationThread(LocationHelper owner) {
	this.owner = owner;
    }
    @Override
    public void run() {
	Logger.debugTagged("LBSTool", "--lbs start--");
	Looper.prepare();
	owner.looper=Looper.myLooper();
	owner.requestLocation();
	Looper.loop();
	Logger.debugTagged("LBSTool", "--lbs end--");
    }
}
