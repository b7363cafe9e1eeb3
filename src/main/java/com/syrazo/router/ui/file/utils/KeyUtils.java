package com.syrazo.router.ui.file.utils;

import com.syrazo.router.application.RouterApplication;

import java.io.File;

/**
 * Names shared between screens.
 */
public class KeyUtils {

	/** Intent extra: the address NetWorkActivity opens. */
	public static final String MORE_ABOUT_HELP_WEB_ACTION_TYPE = "more_about_help_web_action_type";

	/** Folder of the app's QR code picture. */
	public static final String QRCodePath = new File(RouterApplication.APP_PATH, "qrcode").getPath();
}
