// Stand-in of the host's plugin SDK: prints each line with the logger's name. log() is the debug
// level, printed only when the JVM runs with -Dhost.log=true.
package org.zeroturnaround.javarebel;

public class Logger {

  private final String name;

  Logger(String name) {
    this.name = name;
  }

  public boolean isEnabled() {
    return Boolean.getBoolean("host.log");
  }

  public void log(String message) {
    if (isEnabled()) {
      echo(message);
    }
  }

  public void info(String message) {
    echo(message);
  }

  public void echo(String message) {
    System.out.println("[" + name + "] " + message);
  }

  public StopWatch createStopWatch(String watchName) {
    return new StopWatch(this, watchName);
  }
}
