// Stand-in of the host's plugin SDK: the plugin contract that HostAgent loads.
package org.zeroturnaround.javarebel;

public interface Plugin {

  void preinit();

  boolean checkDependencies(ClassLoader cl, ClassResourceSource crs);

  String getId();

  String getName();

  String getDescription();

  String getAuthor();

  String getWebsite();
}
