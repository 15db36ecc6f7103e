package com.solvovo.eventanalytics.sdk.core;

/**
 * Callback for login results. Success may receive "Link#" followed by a URL.
 */
public  interface IdentityStatus {
		
		// Interface for Success or failure
	
		public	void Success(String message);
		
		/**
		 * Receives either the server's message or a fixed text such as "failure".
		 */
		public void failure(String message);

}
