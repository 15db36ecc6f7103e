/*
 * Lists the privacy levels and maps each one to the string stored as currentPrivacyOption.
 */
package com.solvovo.eventanalytics.sdk.core;

public enum PrivacyOption {
	
	
	FULL_Opt_in,
	Partial_Opt_in,
	Anonymous_Opt_in,
	Opt_out;
	
	/**
	 * Null and Opt_out both give "OPT-OUT"; for example, Partial_Opt_in gives "PARTIAL-LOGIN".
	 */
	public static String getPrivacyOption(PrivacyOption privacyOption)
	{
		String currentPrivacyOption = null;
		
		if(privacyOption == null)
		{
			 currentPrivacyOption = "OPT-OUT"; 
			  return (currentPrivacyOption);
		}
		
		
		  if (privacyOption == FULL_Opt_in)
		  {
			  currentPrivacyOption = "OPT-IN"; 
		  }
		  else if (privacyOption == Partial_Opt_in)
		  {
			  currentPrivacyOption = "PARTIAL-LOGIN";
		  }
		  else if (privacyOption == Anonymous_Opt_in)
		  {
			  currentPrivacyOption = "ANONYMOUS-LOGIN";
		  }
		  else if (privacyOption == Opt_out)
		  {
			  currentPrivacyOption = "OPT-OUT";
		  }
		  else
		  {
			  currentPrivacyOption = "OPT-OUT"; // Default Case
		  } 
		  
		  return (currentPrivacyOption);
	}
}
