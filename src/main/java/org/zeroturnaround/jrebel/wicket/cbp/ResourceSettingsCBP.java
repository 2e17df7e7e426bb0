package org.zeroturnaround.jrebel.wicket.cbp;

import org.zeroturnaround.bundled.javassist.CannotCompileException;
import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtMethod;
import org.zeroturnaround.bundled.javassist.expr.ExprEditor;
import org.zeroturnaround.bundled.javassist.expr.FieldAccess;
import org.zeroturnaround.javarebel.integration.support.CacheAwareJavassistClassBytecodeProcessor;

public class ResourceSettingsCBP extends CacheAwareJavassistClassBytecodeProcessor {

	/**
	 * Makes setResourcePollFrequency ignore its argument and always store a one-second duration,
	 * so Wicket polls its resources every second.
	 */
	public void process(ClassPool cp, ClassLoader cl, final CtClass ctClass) throws Exception {
		// The field type is read from the class, so the same code serves java.time.Duration and
		// Wicket's own duration type. If the field or the setter is missing, process throws
		// NotFoundException.
		final CtClass duration = ctClass.getDeclaredField("resourcePollFrequency").getType();
		CtMethod setter = ctClass.getDeclaredMethod("setResourcePollFrequency",
			new CtClass[]{duration});
		
		setter.instrument(new ExprEditor() {
			@Override
			public void edit(FieldAccess f) throws CannotCompileException {
				// Only writes to resourcePollFrequency inside the setter are replaced, and
				// $proceed performs the original assignment with the new value.
				if (f.isWriter() && "resourcePollFrequency".equals(f.getFieldName())) {
					// java.time.Duration is built with ofSeconds(1L), while any other type must
					// offer a static ONE_SECOND.
					if (duration.getName().equals("java.time.Duration")) {
						f.replace("$proceed(" + duration.getName() + ".ofSeconds(1L));");
					} else {
						f.replace("$proceed(" + duration.getName() + ".ONE_SECOND);");						
					}
				}
			}
		});
	}
}
