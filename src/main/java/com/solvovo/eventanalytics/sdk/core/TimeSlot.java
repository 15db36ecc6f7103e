package com.solvovo.eventanalytics.sdk.core;

import java.io.Serializable;

/**
 * Event time slot model
 */
public class TimeSlot implements Serializable {
	/**
	 * Serializing a TimeSlot also writes its EventSource, through the non-transient source field.
	 */
	private static final long serialVersionUID = -2791487697712259164L;
	public int snoozeInterval;
    public int reminderTries;
  
    final EventSource source;
    public TimeSlot(EventSource source){
  	  this.source = source;
    }
  
    /**
     * Parses "snoozeInterval,reminderTries".
     */
    public TimeSlot(EventSource source,String data) {
  	  this.source = source;
  	  // "300,3" gives snoozeInterval 300 and reminderTries 3. Fewer than two parts, or parts that
  	  // are not numbers, throw; extra parts are ignored.
  	  snoozeInterval = Integer.parseInt(data.split(",")[0]);
  	  reminderTries = Integer.parseInt(data.split(",")[1]);
    }


    public int getSnoozeInterval() {
  	  return snoozeInterval;
    }

    public void setSnoozeInterval(int snoozeInterval) {
        this.snoozeInterval = snoozeInterval;
    }
  
    public int getReminderTries() {
        return reminderTries;
    }

    public void setReminderTries(int reminderTries) {
        this.reminderTries = reminderTries;
    }
  

}
