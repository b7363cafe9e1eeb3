/*
 * Serializable holder for an air purifier reply, with an action name, a boolean result and a
 * nested status string.
 */
package com.syrazo.router.airclean;

import java.io.Serializable;

public class AirResult implements Serializable  {

	public String actName;
	public boolean result;
	public AirSwitch values;
	
	static class AirSwitch implements Serializable {
		public String status;
	}
	
}
