// Stand-in of the host's plugin SDK: finds a class file as a resource without loading the class.
package org.zeroturnaround.javarebel;

import java.net.URL;

public interface ClassResourceSource {

  URL getClassResource(String className);
}
