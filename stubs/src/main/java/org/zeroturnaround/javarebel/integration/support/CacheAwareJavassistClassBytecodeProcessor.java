// Stand-in of the host's plugin SDK: the host may cache what such a processor gives; the stand-in
// caches nothing, so it runs as a plain JavassistClassBytecodeProcessor.
package org.zeroturnaround.javarebel.integration.support;

public abstract class CacheAwareJavassistClassBytecodeProcessor extends JavassistClassBytecodeProcessor {
}
