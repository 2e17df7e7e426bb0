// Stand-in of the host's plugin SDK: logs the time from its creation to stop().
package org.zeroturnaround.javarebel;

public class StopWatch {

  private final Logger logger;
  private final String name;
  private final long start = System.nanoTime();

  StopWatch(Logger logger, String name) {
    this.logger = logger;
    this.name = name;
  }

  public void stop() {
    logger.log(name + " took " + (System.nanoTime() - start) / 1000 + " us");
  }
}
