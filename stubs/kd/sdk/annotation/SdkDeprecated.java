// Stand-in for the host platform: marks an SDK method as deprecated.
package kd.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface SdkDeprecated {
}
