/* Stand-in for GigaSpaces XAP (not served by any reachable registry): in-memory, just what this library calls. */
package com.gigaspaces.annotation.pojo;

public @interface SpaceClass {
	boolean persist() default false;
}
