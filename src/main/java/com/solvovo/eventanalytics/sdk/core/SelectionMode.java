package com.solvovo.eventanalytics.sdk.core;

	/**
     *
     * Event selection mode
     */
    public enum SelectionMode {
	    SINGLE,
	    MULTIPLE
	}
