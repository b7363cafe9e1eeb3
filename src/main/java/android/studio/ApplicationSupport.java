package android.studio;

import android.app.Application;

/**
 * The application type that IController hands out.
 */
public class ApplicationSupport extends Application {
}
