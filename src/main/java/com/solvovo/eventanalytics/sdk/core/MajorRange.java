/*
 * Holds two integer bounds, min and max, together with the EventSource they belong to. The bounds
 * come from the "min,max" constructor or from the setters, and the fields are also public. Nothing
 * keeps min at or below max: "9,2" is stored as given.
 */
package com.solvovo.eventanalytics.sdk.core;

import java.io.Serializable;

/**
 * Range of beacon majors, from min to max.
 */
public class MajorRange implements Serializable {
	/**
	 * Serializing a MajorRange also writes its EventSource, through the non-transient source field.
	 */
	private static final long serialVersionUID = -2791487697712259164L;
	public int min;
    public int max;
  
    /**
     * Final, so the owning EventSource is fixed at construction. The one-argument constructor
     * leaves min and max at 0 until the setters run.
     */
    final EventSource source;
    public MajorRange(EventSource source){
  	  this.source = source;
    }
  
    /**
     * Parses "min,max".
     */
    public MajorRange(EventSource source,String data) {
  	  this.source = source;
  	  // "100,104" gives min 100 and max 104. Fewer than two parts, or parts that
  	  // are not numbers, throw; extra parts are ignored.
  	  min = Integer.parseInt(data.split(",")[0]);
  	  max = Integer.parseInt(data.split(",")[1]);
    }


    public int getMin() {
  	  return min;
    }

    public void setMin(int min) {
        this.min = min;
    }
  
    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }
  

}
