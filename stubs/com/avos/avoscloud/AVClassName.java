/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): names the stored class of an
 * AVObject subclass; AVObject.registerSubclass reads it so queries hand back instances of that subclass. */
package com.avos.avoscloud;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AVClassName {
    String value();
}
