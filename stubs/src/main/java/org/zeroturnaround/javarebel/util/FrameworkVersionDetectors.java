// Stand-in of the host's plugin SDK: ready-made version detectors.
package org.zeroturnaround.javarebel.util;

public class FrameworkVersionDetectors {

  /**
   * The Implementation-Version of the package of clazz.
   */
  public static FrameworkVersionDetector byPackageImpl(final Class<?> clazz) {
    return () -> clazz.getPackage() == null ? null : clazz.getPackage().getImplementationVersion();
  }
}
