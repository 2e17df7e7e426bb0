// Stand-in of the host's plugin SDK: finds a framework's version, or null.
package org.zeroturnaround.javarebel.util;

public interface FrameworkVersionDetector {

  String detectVersion();
}
