package com.jalrarix.bdecoration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void res() throws Exception {
    assertEquals("装修宝", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    java.net.InetAddress.getByName("localhost");
  }
}
