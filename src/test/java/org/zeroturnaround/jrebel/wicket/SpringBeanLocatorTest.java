/*
 * Checks that a SpringBeanLocator whose lookup fails refreshes its context and finds a bean added
 * to the context's XML file after the context started. A bean never added must still end in
 * IllegalStateException.
 */
package org.zeroturnaround.jrebel.wicket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.wicket.spring.SpringBeanLocator;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class SpringBeanLocatorTest {

  @Test
  public void failedLookupRefreshesTheContextAndFindsTheNewBean() throws Exception {
    assertEquals("added", locatorOfX(true).locateProxyTarget());
    // This is a second, separate locator and context, so isSingletonBean must refresh and find the
    // bean by itself, not rely on the call above.
    assertTrue(locatorOfX(true).isSingletonBean());
  }

  @Test(expected = IllegalStateException.class)
  public void beanThatNeverAppearsStillFails() throws Exception {
    // The file stays empty, so the lookup fails even after a refresh.
    locatorOfX(false).locateProxyTarget();
  }

  /**
   * A locator of bean "x" on a context whose bean file lacks "x" when the context starts; with
   * addX, "x" is written to the file after that.
   */
  private static SpringBeanLocator locatorOfX(boolean addX) throws Exception {
    File file = File.createTempFile("beans", ".xml");
    file.deleteOnExit();
    writeBeans(file, "");
    // The context reads the file now, while it holds no beans, so "x" can only be found through a
    // later refresh.
    FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext("file:" + file);
    if (addX) {
      writeBeans(file, "<bean id='x' class='java.lang.String'><constructor-arg value='added'/></bean>");
    }
    // The supplier gives the same context each time, so the locator sees it after it is refreshed.
    return new SpringBeanLocator("x", String.class, () -> context);
  }

  private static void writeBeans(File file, String beans) throws Exception {
    Files.write(file.toPath(), ("<beans xmlns='http://www.springframework.org/schema/beans'"
        + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:schemaLocation="
        + "'http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd'>"
        + beans + "</beans>").getBytes());
  }
}
