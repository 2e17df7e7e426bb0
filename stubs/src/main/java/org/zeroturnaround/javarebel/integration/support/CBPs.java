// Stand-in of the host's plugin SDK: helpers for changing a CtClass.
package org.zeroturnaround.javarebel.integration.support;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;

public class CBPs {

  private final CtClass ctClass;

  private CBPs(CtClass ctClass) {
    this.ctClass = ctClass;
  }

  public static CBPs process(ClassPool cp, CtClass ctClass) {
    return new CBPs(ctClass);
  }

  /**
   * Inserts src at the end of each constructor that calls super rather than this, so it runs once
   * for each object made.
   */
  public CBPs insertAfterLeafCtors(String src) throws CannotCompileException {
    for (CtConstructor ctor : ctClass.getDeclaredConstructors()) {
      if (ctor.callsSuper()) {
        ctor.insertAfter(src);
      }
    }
    return this;
  }
}
