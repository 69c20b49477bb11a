/*
 * Runtime-retained method annotation listing AdapterView ids whose item clicks invoke the method;
 * it is ignored on a method that also has @OnClick.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * AdapterView的item点击事件，方法参数为(AdapterView<?>, View, int, long)
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
	int[] value();
}
