/*
 * Rewrites the Wicket Application class so that its leaf constructors report the Wicket version
 * when they finish, once through VersionStats and once through WicketVersionDetection.
 */
package org.zeroturnaround.jrebel.wicket.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.javarebel.integration.support.CBPs;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.javarebel.util.VersionStats;
import org.zeroturnaround.jrebel.wicket.WicketVersionDetection;

public class ApplicationCBP extends CacheAwareJavassistClassBytecodeProcessor {

  @Override
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // Lets the injected source name VersionStats without its package.
    cp.importPackage(VersionStats.class.getName());

    // ctClass.getName() is spliced in as a class literal, so for org.apache.wicket.Application the
    // injected code passes org.apache.wicket.Application.class to both reports.
    CBPs.process(cp, ctClass)
       .insertAfterLeafCtors(
           "{" +
          "  VersionStats.reportPackageImplVersion(\"wicket\", " + ctClass.getName() + ".class); " +
          " " + WicketVersionDetection.class.getName() + ".detectVersion(" + ctClass.getName() + ".class);" +
           "}"
       )
       ;


  }
}
