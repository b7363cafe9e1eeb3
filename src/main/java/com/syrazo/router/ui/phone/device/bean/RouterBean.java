/*
 * Serializable holder pairing an internet connection type with its up, down or unknown state, both
 * left null until assigned.
 */
package com.syrazo.router.ui.phone.device.bean;

import java.io.Serializable;

public class RouterBean implements Serializable{

	public InternetType type;
	public InternetState state;
	
	public enum InternetType{
		sta,
		wan,
		unknown
	}
	
	public enum InternetState{
		//上线
		up,
		//断开
		down,
		//未知
		unknown
	}
}
