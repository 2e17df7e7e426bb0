package org.zeroturnaround.jrebel.wicket;

/**
 * Added to Wicket's caching resource stream locator by CachingResourceStreamLocatorCBP so
 * LocalizerCBP's code can empty its cache.
 */
public interface JrClearable {

  void _jr_clearCache();

}
