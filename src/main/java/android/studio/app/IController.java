/*
 * Contract for screens that show a progress dialog, which can be cancellable or use a default
 * message, dismiss it, and expose ApplicationSupport.
 */
package android.studio.app;

import android.content.DialogInterface;
import android.studio.ApplicationSupport;

public interface IController {

	public final static String DEFAULT_LOADING_MESSAGE = "加载中,请稍后...";

	void showProgressDialog(CharSequence message);
	
	void showProgressDialog(CharSequence message,
			DialogInterface.OnCancelListener cancelListener);

	void dismissProgressDialog();
	
	void showLoadingProgressDialog();
	
	public ApplicationSupport getApplicationContext();

}
