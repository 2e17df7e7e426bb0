// Stand-in of the host's plugin SDK: the version in the Maven metadata that the class's loader sees.
package org.zeroturnaround.javarebel.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MavenVersionDetector implements FrameworkVersionDetector {

  private final Class<?> clazz;
  private final String resource;

  public MavenVersionDetector(Class<?> clazz, String groupId, String artifactId) {
    this.clazz = clazz;
    this.resource = "META-INF/maven/" + groupId + "/" + artifactId + "/pom.properties";
  }

  public String detectVersion() {
    try (InputStream in = clazz.getClassLoader().getResourceAsStream(resource)) {
      if (in == null) {
        return null;
      }
      Properties pom = new Properties();
      pom.load(in);
      return pom.getProperty("version");
    } catch (IOException e) {
      return null;
    }
  }
}
