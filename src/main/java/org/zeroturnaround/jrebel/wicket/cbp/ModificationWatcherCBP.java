package org.zeroturnaround.jrebel.wicket.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class ModificationWatcherCBP extends CacheAwareJavassistClassBytecodeProcessor {

	public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
		// start() polls every second, whatever frequency the caller passed. The duration type is read
		// from the method, as ResourceSettingsCBP reads it from its field.
		CtMethod start = ctClass.getDeclaredMethod("start");
		CtClass duration = start.getParameterTypes()[0];
		if (duration.getName().equals("java.time.Duration")) {
			start.insertBefore("$1 = " + duration.getName() + ".ofSeconds(1L);");
		} else {
			start.insertBefore("$1 = " + duration.getName() + ".ONE_SECOND;");
		}
	}
}
