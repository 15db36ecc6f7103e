/*
 * Matches a beacon minor number against a start..end range that carries a key and a pair of UTC
 * date strings. The constructor parses the range and stores the dates and the key as given.
 * isInRange then combines its numeric bound check with the static isWithinDates result. That
 * result parses the dates through DeviceUtils.parseUtcDate and compares each with the current time
 * using DeviceUtils.compareDates.
 */
package com.solvovo.eventanalytics.sdk.service;

import com.solvovo.eventanalytics.sdk.utils.DeviceUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

public class BeaconKeyRange implements Serializable
{
    /**
     * Keep this value fixed so that instances serialized earlier still deserialize after the class
     * changes.
     */
    private static final long serialVersionUID = -6125580764243843744L;
	/**
	 * start and end are bounds on minor numbers, both inclusive in isInRange. The dates stay
	 * strings and are parsed again on every check, so a bad date is only found when a match is
	 * tried.
	 */
	int         start;
    int         end;
    public String startDate;
    public String endDate;
    String key;
    
    /**
     * Returns false only when compareDates(now, start) is -1 or 0 and compareDates(now, end) is 1
     * or 0. Any other result returns true. A date that fails to parse also returns false.
     */
    public static boolean isWithinDates(String startDate, String endDate)
    {
        try
        {
            boolean isNotWithinDates = true;
            
             // Each side of the || builds a fresh Date from System.currentTimeMillis and parses
             // startDate again, so the two calls can see slightly different instants. The branch
             // is taken when compareDates reports -1 or 0.
             if(DeviceUtils.compareDates(new Date(System.currentTimeMillis()), DeviceUtils.parseUtcDate(startDate)) == -1 || DeviceUtils.compareDates(new Date(System.currentTimeMillis()), DeviceUtils.parseUtcDate(startDate)) == 0 )
             {
                 if(DeviceUtils.compareDates(new Date(System.currentTimeMillis()), DeviceUtils.parseUtcDate(endDate)) == 1 || DeviceUtils.compareDates(new Date(System.currentTimeMillis()), DeviceUtils.parseUtcDate(endDate)) == 0 )
                 {
                     // Reached only when both conditions hold. For example, if the start and end
                     // strings both parse to the current instant, compareDates gives 0 and 0, and
                     // the method returns false.
                     isNotWithinDates = false;
                 }
            }

            return isNotWithinDates;

        }
        catch(ParseException e)
        {
            return false;
        }
    }

	public String getStartDate() {
		return startDate;
	}

	

	public void setStart(int start) {
		this.start = start;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public int getStart() {
		return start;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getEnd() {
		return end;
	}

    /**
     * True only when minor lies in start..end inclusive and isWithinDates returns false, so an
     * unparseable date does not block a match.
     */
    public boolean isInRange(int minor)
    {
    	if(minor >= start && minor <=end){
    		if(!isWithinDates(startDate, endDate)){
	    		return true;
    		}else {
    			return false;
    		}
    	}
    	return false;
    }
   
	/**
	 * range must be "start,end", e.g. "3,7" gives start 3 and end 7. A missing comma or a
	 * non-integer part throws.
	 */
	public BeaconKeyRange(String range,String beaconKey, String startTime, String stopTime) {
        // The string is split twice. "3,7,9" still gives 3 and 7, while "3, 7" throws
        // NumberFormatException because parseInt does not trim the space.
        this.start  = Integer.parseInt(range.split(",")[0]);
        this.end    = Integer.parseInt(range.split(",")[1]);
        this.startDate  = startTime;
        this.endDate    = stopTime;
        this.key = beaconKey;

    }
    public String getKey(){
    	return key;
    }
    
    
}
