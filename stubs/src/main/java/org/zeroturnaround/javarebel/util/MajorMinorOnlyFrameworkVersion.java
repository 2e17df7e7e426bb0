// Stand-in of the host's plugin SDK: cuts the version another detector finds to major.minor.
package org.zeroturnaround.javarebel.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MajorMinorOnlyFrameworkVersion implements FrameworkVersionDetector {

  private static final Pattern MAJOR_MINOR = Pattern.compile("^\\d+\\.\\d+");

  private final FrameworkVersionDetector detector;

  public MajorMinorOnlyFrameworkVersion(FrameworkVersionDetector detector) {
    this.detector = detector;
  }

  public String detectVersion() {
    String version = detector.detectVersion();
    if (version == null) {
      return null;
    }
    Matcher m = MAJOR_MINOR.matcher(version);
    return m.find() ? m.group() : version;
  }
}
