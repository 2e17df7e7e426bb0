// Stand-in of the host's agent part: loads the plugins named in its argument, enables those whose
// dependencies are found, and runs the registered bytecode processors on each class as it loads.
package org.zeroturnaround.javarebel;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

public class HostAgent {

  private static final Logger log = LoggerFactory.getInstance();

  public static void premain(String args, Instrumentation inst) throws Exception {
    inst.addTransformer(new ClassFileTransformer() {
      @Override
      public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
          ProtectionDomain domain, byte[] bytecode) {
        if (className == null) {
          return null;
        }
        String name = className.replace('/', '.');
        try {
          return IntegrationFactory.getInstance().process(loader, name, bytecode);
        } catch (Throwable t) {
          log.echo("Processing " + name + " failed, loading it unchanged: " + t);
          t.printStackTrace();
          return null;
        }
      }
    });

    ClassLoader cl = ClassLoader.getSystemClassLoader();
    ClassResourceSource crs = className -> cl.getResource(className.replace('.', '/') + ".class");
    for (String pluginClass : args.split(",")) {
      Plugin plugin = (Plugin) Class.forName(pluginClass.trim(), true, cl).newInstance();
      boolean enabled = plugin.checkDependencies(cl, crs);
      if (enabled) {
        plugin.preinit();
      }
      log.echo(plugin.getName() + (enabled ? " enabled" : " disabled"));
    }
  }
}
