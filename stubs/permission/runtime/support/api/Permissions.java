/* Stand-in for the runtime-permission library permission.runtime.support.api (PermissionGen, not served),
 * written from the app's callers: with(activity).addRequestCode(c).permissions(...).request() asks the system for
 * the permissions not yet held; the answer, passed on by the activity's onRequestPermissionsResult, calls the
 * activity's @PermissionGranted or @PermissionDenied method for that code. */
package permission.runtime.support.api;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Permissions {
    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    private Permissions(Activity activity) {
        this.activity = activity;
    }

    public static Permissions with(Activity activity) {
        return new Permissions(activity);
    }

    public Permissions addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Permissions permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            invoke(activity, PermissionGranted.class, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        // An empty answer means the request was interrupted: nothing was granted.
        if (grantResults.length == 0) {
            granted = false;
        }
        invoke(activity, granted ? PermissionGranted.class : PermissionDenied.class, requestCode);
    }

    /** Calls the target's methods that carry this annotation with this request code. */
    private static void invoke(Object target, Class<? extends Annotation> type, int requestCode) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(type);
                if (annotation == null) {
                    continue;
                }
                int code = annotation instanceof PermissionGranted
                        ? ((PermissionGranted) annotation).requestCode()
                        : ((PermissionDenied) annotation).requestCode();
                if (code != requestCode) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(target);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    throw new IllegalStateException(cause);
                }
            }
        }
    }
}
