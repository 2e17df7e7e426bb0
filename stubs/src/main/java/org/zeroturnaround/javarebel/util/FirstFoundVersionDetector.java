// Stand-in of the host's plugin SDK: the version of the first detector that finds one.
package org.zeroturnaround.javarebel.util;

public class FirstFoundVersionDetector implements FrameworkVersionDetector {

  private final FrameworkVersionDetector[] detectors;

  public FirstFoundVersionDetector(FrameworkVersionDetector[] detectors) {
    this.detectors = detectors;
  }

  public String detectVersion() {
    for (FrameworkVersionDetector detector : detectors) {
      String version = detector.detectVersion();
      if (version != null) {
        return version;
      }
    }
    return null;
  }
}
