// Stand-in of the host's plugin SDK: named loggers that print to the console.
package org.zeroturnaround.javarebel;

public class LoggerFactory {

  private static final Logger INSTANCE = new Logger("Host");

  public static Logger getInstance() {
    return INSTANCE;
  }

  public static Logger getLogger(String name) {
    return new Logger(name);
  }
}
