/* Stand-in for GigaSpaces XAP (not served by any reachable registry): in-memory, just what this library calls. */
package com.gigaspaces.annotation.pojo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface SpaceClass {
	boolean persist() default false;
}
