// Stand-in of the host's plugin SDK: a bytecode processor that changes a class through Javassist.
package org.zeroturnaround.javarebel.integration.support;

import java.io.ByteArrayInputStream;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.LoaderClassPath;

public abstract class JavassistClassBytecodeProcessor {

  public abstract void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception;

  /**
   * Makes a CtClass of bytecode in a pool that sees the loading class loader and the plugin's, lets
   * process change it and returns the new bytecode.
   */
  public byte[] process(ClassLoader pluginLoader, ClassLoader loader, byte[] bytecode) throws Exception {
    ClassPool cp = new ClassPool(true);
    cp.insertClassPath(new LoaderClassPath(pluginLoader));
    if (loader != null) {
      cp.insertClassPath(new LoaderClassPath(loader));
    }
    CtClass ctClass = cp.makeClass(new ByteArrayInputStream(bytecode));
    process(cp, loader, ctClass);
    return ctClass.toBytecode();
  }
}
