/*
 * Patches Wicket's SpringBeanLocator so that a failed Spring lookup or singleton check is retried
 * once after refreshing the application context. A refreshApplicationContext helper is added, and
 * the isSingletonBean and locateProxyTarget bodies are replaced. Which locateProxyTarget body is
 * used depends on whether a two-argument lookupSpringBean(ApplicationContext, Class) exists. The
 * helper is added first because the replaced bodies are compiled against the class and call it.
 */
package org.zeroturnaround.jrebel.wicket.cbp;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtNewMethod;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;
import org.zeroturnaround.javarebel.integration.util.JavassistUtil;

public class SpringBeanLocatorCBP extends CacheAwareJavassistClassBytecodeProcessor {


  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    // These imports let the generated source name ApplicationContext and
    // AbstractRefreshableApplicationContext without their packages.
    cp.importPackage("org.springframework.context");
    cp.importPackage("org.springframework.context.support");
    // This step must run before the setBody calls, because their source calls
    // refreshApplicationContext and would not compile without it.
    addRefreshApplicationContext(ctClass);
    patchIsSingletonBean(ctClass);
    if (isEarlierThanWicket15(cp, ctClass)) {
      patchLocateProxyTarget(ctClass);
    } else {
      patchLocateProxyTargetWicket15(ctClass);
    }
  }

  private void addRefreshApplicationContext(CtClass ctClass) throws CannotCompileException {
    // Only AbstractRefreshableApplicationContext instances are refreshed. Refresh works on the
    // same context object, so callers retry with the context variable they fetched before the
    // failure. Any other context is left as it is, and the retry then runs against unchanged
    // state.
    ctClass.addMethod(CtNewMethod.make(
        "private void refreshApplicationContext() {" +
        "  ApplicationContext context = getSpringContext();" +
        "  if (context instanceof AbstractRefreshableApplicationContext) {" +
        "    ((AbstractRefreshableApplicationContext) context).refresh();" +
        "  }" +
        "}",
        ctClass
    ));
  }

  /**
   * A non-empty beanName looks the bean up by name and type. A null or empty name falls through to
   * a lookup by type alone.
   */
  private void patchLocateProxyTarget(CtClass ctClass) throws CannotCompileException, NotFoundException {
    // Each lookup is retried once after any exception, on a refreshed context; a second failure
    // propagates to the caller.
    ctClass.getDeclaredMethod("locateProxyTarget").setBody(
        "{" +
        "  ApplicationContext context = getSpringContext();" +

        "  if (beanName != null && beanName.length() > 0) {" +
        "    try {" +
        "      return lookupSpringBean(context, beanName, getBeanType());" +
        "    } catch (Exception e) {" +
        "      refreshApplicationContext();" +
        "      return lookupSpringBean(context, beanName, getBeanType());" +
        "    }" +
        "  }" +

        "  try {" +
        "    return lookupSpringBean(context, getBeanType());" +
        "  } catch (Exception e) {" +
        "    refreshApplicationContext();" +
        "    return lookupSpringBean(context, getBeanType());" +
        "  }" +
        "}"
    );
  }


  private void patchLocateProxyTargetWicket15(CtClass ctClass) throws CannotCompileException, NotFoundException {
    // No by-type branch exists here, so beanName, even when null or empty, always goes to the
    // three-argument lookup.
    ctClass.getDeclaredMethod("locateProxyTarget").setBody(
        "{" +
        "  ApplicationContext context = getSpringContext();" +

        "  try {" +
        "    return lookupSpringBean(context, beanName, getBeanType());" +
        "  } catch (Exception e) {" +
        "    refreshApplicationContext();" +
        "    return lookupSpringBean(context, beanName, getBeanType());" +
        "  }" +
        "}"
    );
  }

  private void patchIsSingletonBean(CtClass ctClass) throws CannotCompileException, NotFoundException {
    // When fieldElementsResolvableType is declared, the condition becomes "getBeanName() != null
    // && getSpringContext().isSingleton(getBeanName())". A null name then yields false without
    // calling isSingleton. Otherwise the prefix is the literal "true" and isSingleton is always
    // called.
    String beanNameCheck = JavassistUtil.hasDeclaredField(ctClass, "fieldElementsResolvableType") ?
        "getBeanName() != null" :  "true";

    // The first answer is kept in singletonCache and returned on later calls. A failing check is
    // retried once, on a refreshed context.
    ctClass.getDeclaredMethod("isSingletonBean").setBody(
        "{" +
        "  if (singletonCache == null) {" +
        "    try {" +
        "      singletonCache = Boolean.valueOf( " +
        beanNameCheck + " && getSpringContext().isSingleton(getBeanName()));" +
        "    } catch (Exception e) {" +
        "      refreshApplicationContext();" +
        "      singletonCache = Boolean.valueOf( " +
        beanNameCheck + " && getSpringContext().isSingleton(getBeanName()));" +
        "    }" +
        "  }" +
        "  return singletonCache.booleanValue();" +
        "}"
    );
  }

  /**
   * This is true when the by-type lookupSpringBean that patchLocateProxyTarget calls is declared.
   * If it is absent, the Wicket 1.5 body is chosen.
   */
  private static boolean isEarlierThanWicket15(ClassPool cp, CtClass ctClass) {
    return JavassistUtil.hasDeclaredMethod(cp, ctClass, "lookupSpringBean",
        new String[]{"org.springframework.context.ApplicationContext",
          "java.lang.Class"});
  }

}
