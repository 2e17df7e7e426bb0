/*
 * Uses Javassist to rewrite the processed class's getStringIgnoreSettings method so that every
 * getCacheKey call inside it is followed by a cache check. When the computed key has no cached
 * entry and JrWicketUtil.shouldReload() is true, the injected code logs the key and clears
 * Wicket's properties cache. It also clears the resource stream locator's cache when that locator
 * implements JrClearable. process simply delegates to resetPropertiesCache.
 */
package org.zeroturnaround.jrebel.wicket.cbp;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.bundled.javassist.expr.ExprEditor;
import org.zeroturnaround.bundled.javassist.expr.MethodCall;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;
import org.zeroturnaround.jrebel.wicket.JrClearable;
import org.zeroturnaround.jrebel.wicket.JrWicketUtil;

public class LocalizerCBP extends JavassistClassBytecodeProcessor {

  // Source expression for obtaining the JRebel "Wicket" logger inside injected code
  private static final String LOG = LoggerFactory.class.getName() + ".getLogger(\"Wicket\")";

  public void process(ClassPool cp, ClassLoader loader, CtClass ctClass) throws Exception
  {
    resetPropertiesCache(cp, ctClass);
  }

  private void resetPropertiesCache(ClassPool cp, CtClass ctClass) throws Exception {
    cp.importPackage("org.apache.wicket.Application");
    // Probes the class pool for IResourceStreamLocator in one package and otherwise imports the
    // other one, so the unqualified name in the injected source compiles either way.
    CtClass util = cp.getOrNull("org.apache.wicket.util.resource.locator.IResourceStreamLocator");
    if (util != null) {
      cp.importPackage("org.apache.wicket.util.resource.locator.IResourceStreamLocator");
    } else {
      cp.importPackage("org.apache.wicket.core.util.resource.locator.IResourceStreamLocator");
    }
    try {
      // The six parameter types must match the declared signature exactly. Otherwise
      // getDeclaredMethod throws NotFoundException, which is swallowed below and leaves the class
      // unmodified.
      CtClass[] ctMethodParams = cp.get(new String[] {"java.lang.String", "org.apache.wicket.Component", "org.apache.wicket.model.IModel", "java.util.Locale", "java.lang.String", "java.lang.String"});
      CtMethod declaredMethod = ctClass.getDeclaredMethod("getStringIgnoreSettings", ctMethodParams);
      declaredMethod.instrument(new ExprEditor() {
        @Override
        public void edit(MethodCall m) throws CannotCompileException {
          if (m.getMethodName().equals("getCacheKey")) {
              // On a cache miss, clear Wicket's property and resource locator caches so newly added keys are picked up
              StringBuffer result = new StringBuffer();
              // $_ keeps the original key from $proceed($$), so callers still get the same value.
              // getFromCache and key are resolved inside the instrumented method's own scope.
              result.append("{  $_ = $proceed($$);")
                .append("  if (getFromCache($_) == null) {")
                .append("    if (").append(JrWicketUtil.class.getName()).append(".shouldReload()) {")
                .append("      ").append(LOG).append(".echo(\"JRebel will clear Wicket property caches because of the newly added key: '\" + key +\"'. Have you specified this key in Wicket's properties files?\");")
                .append("      Application.get().getResourceSettings().getPropertiesFactory().clearCache();")
                .append("      IResourceStreamLocator locator = Application.get().getResourceSettings().getResourceStreamLocator();")
                .append("      if (locator instanceof ").append(JrClearable.class.getName()).append(") {")
                .append("        ((").append(JrClearable.class.getName()).append(") locator)._jr_clearCache();")
                .append("      }")
                .append("    }")
                .append("  }")
                .append("}");
              // Substitutes the whole call expression, so the cache check runs at every matching
              // call site.
              m.replace(result.toString());
          }
        }
      });

    } catch (NotFoundException e) {
    }
  }
}
