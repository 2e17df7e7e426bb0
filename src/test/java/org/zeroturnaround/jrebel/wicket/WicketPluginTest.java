/*
 * Starts a child JVM with the host agent loading WicketPlugin twice, once on the test class path,
 * where Wicket is present, and once on target/classes alone. It checks that the printed line says
 * enabled or disabled to match.
 */
package org.zeroturnaround.jrebel.wicket;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

public class WicketPluginTest {

  @Test
  public void enabledOnlyWhereWicketIsOnTheClassPath() throws Exception {
    assertTrue(startHost(System.getProperty("java.class.path")).contains("[Host] Wicket plugin enabled"));
    assertTrue(startHost("target/classes").contains("[Host] Wicket plugin disabled"));
  }

  /**
   * Starts a JVM under the stand-in host with the plugin and classPath; returns what it printed.
   */
  static String startHost(String classPath) throws Exception {
    // The -version option makes the child print its version and exit after the agent's premain
    // runs. Error output is merged so that it is captured too.
    Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-javaagent:" + System.getProperty("host.agent") + "=" + WicketPlugin.class.getName(),
        "-cp", classPath, "-version").redirectErrorStream(true).start();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = java.getInputStream()) {
      in.transferTo(out);
    }
    java.waitFor();
    return out.toString();
  }
}
