/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.pb.third_log;

public class Person {
	
}
