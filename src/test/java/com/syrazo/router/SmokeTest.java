package com.syrazo.router;
import static org.junit.Assert.*; import org.junit.Test; import org.junit.runner.RunWith; import org.robolectric.RobolectricTestRunner; import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest { @Test public void app() { assertEquals("路由", RuntimeEnvironment.getApplication().getString(R.string.app_name)); } }
