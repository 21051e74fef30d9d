/*
 * Builds the time-stamped key that is appended to server request URLs, and turns known server
 * replies into readable text. getKey encodes the current Unix second in base 36 after a fixed
 * prefix, so the key changes every second.
 */
package oc.pos.pad;

public class Security
{
	//Keys here
	private static final String baseKey = "YOUR_BASE_KEY";
	private static final String phpKeyVariable = "bfr";
	//Keys here
	private static final String baseDigits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	
	/**
	 * Repeatedly takes the remainder by 36 and prepends the matching digit. For example, 1700
	 * gives remainders 8, 11 and 1, producing "1B8". Zero yields "0" because the loop body never
	 * runs.
	 */
	private static String convertBase(long decimalNumber) 
	{
		String tempVal = "";
		tempVal = (decimalNumber == 0) ? "0" : "";
		int base = 36; 
		for (long number = decimalNumber; number != 0; number = number / base) 
		{
			// the value is narrowed to int before taking the remainder
			int mod = (int) number % base;
			tempVal = baseDigits.substring(mod, mod + 1) + tempVal;
		}
		return tempVal;
	}
	
	public static String getKey()
	{
		long unixTime = (long) System.currentTimeMillis()/1000;
		// The result has the form bfr=<base key><base-36 seconds>, ready to append to a URL as a
		// query parameter.
		return phpKeyVariable + "=" + baseKey + convertBase(unixTime);  
	}
	public static String badKey(String badKeyInput){
	    // Inputs that match none of the checks below come back unchanged. A null input throws
	    // here, before any check runs.
	    String outputString = badKeyInput.toString();

        if ("Bad Key".equalsIgnoreCase(badKeyInput)){
            outputString = "Incorrect Time";
        } else if (badKeyInput.contains("Up94b34D3h4zd4fsdf9HD")) {
            outputString = "1.0.1";
        } else if  (badKeyInput.contains("Jt8G34tgG9rgj30487Fgr")) {
            outputString = "1.0.0";
        } else if (badKeyInput.contains("JG89sdfje3SKDsFef4tgs")) {
            outputString = "0.8 Beta";
        }
        return outputString;
	}
}
