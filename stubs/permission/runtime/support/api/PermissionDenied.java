/* Stand-in for the runtime-permission library permission.runtime.support.api (PermissionGen, not served),
 * written from the app's callers: marks the method Permissions calls when a request code's permissions are not
 * all granted. */
package permission.runtime.support.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionDenied {
    int requestCode();
}
