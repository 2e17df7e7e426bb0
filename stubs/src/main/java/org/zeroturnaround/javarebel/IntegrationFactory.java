// Stand-in of the host's plugin SDK: hands out the one Integration that HostAgent runs.
package org.zeroturnaround.javarebel;

public class IntegrationFactory {

  private static final Integration INSTANCE = new Integration();

  public static Integration getInstance() {
    return INSTANCE;
  }
}
