// Stand-in of the host's plugin SDK: logs which version of a framework is in use.
package org.zeroturnaround.javarebel.util;

import org.zeroturnaround.javarebel.LoggerFactory;

public class VersionStats {

  private final String framework;
  private final FrameworkVersionDetector detector;

  public VersionStats(String framework, FrameworkVersionDetector detector) {
    this.framework = framework;
    this.detector = detector;
  }

  public void report() {
    report(framework, detector.detectVersion());
  }

  public static void reportPackageImplVersion(String framework, Class<?> clazz) {
    report(framework, FrameworkVersionDetectors.byPackageImpl(clazz).detectVersion());
  }

  private static void report(String framework, String version) {
    LoggerFactory.getInstance().info(framework + " version: " + (version == null ? "unknown" : version));
  }
}
