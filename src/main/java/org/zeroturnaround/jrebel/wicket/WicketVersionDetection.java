/*
 * Reports the Wicket version of a loaded class to VersionStats under the key "wicket". The package
 * implementation version is tried first and a Maven lookup second, and the first one found is
 * used. Each detector is cut down to the major and minor parts.
 */
package org.zeroturnaround.jrebel.wicket;

import org.zeroturnaround.javarebel.util.FirstFoundVersionDetector;
import org.zeroturnaround.javarebel.util.FrameworkVersionDetector;
import org.zeroturnaround.javarebel.util.FrameworkVersionDetectors;
import org.zeroturnaround.javarebel.util.MajorMinorOnlyFrameworkVersion;
import org.zeroturnaround.javarebel.util.MavenVersionDetector;
import org.zeroturnaround.javarebel.util.VersionStats;

public class WicketVersionDetection {

  /**
   * Called from the code that ApplicationCBP injects, with the Application class as target.
   */
  public static void detectVersion(Class<?> target) {
    // 1. Check package impl
    // 2. Check maven

    new VersionStats("wicket",
        new FirstFoundVersionDetector(new FrameworkVersionDetector[] {
            new MajorMinorOnlyFrameworkVersion(FrameworkVersionDetectors.byPackageImpl(target)),
            new MajorMinorOnlyFrameworkVersion(new MavenVersionDetector(target, "wicket", "wicket"))
        })
    ).report();
  }

}
