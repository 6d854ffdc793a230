// Stand-in for Atlassian Spring Scanner's @ModuleType: the host registers such components as module types (stubs/, no part of the app).
package com.atlassian.plugin.spring.scanner.annotation.export;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ModuleType {
    Class<?>[] value() default {};
}
