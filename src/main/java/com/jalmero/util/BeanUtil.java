/*
 * Copies bean properties from orig onto target with PropertyUtils; success returns null and each
 * checked reflection failure returns a fixed Chinese message string.
 */
package com.jalmero.util;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.PropertyUtils;

public class BeanUtil {

	 static public String copyProperties(Object target , Object orig) 
	 {
		 try {
			 PropertyUtils.copyProperties(target, orig);
			 return null;
		 } catch (IllegalAccessException e) {
			 return "bean 拷贝错误"; 
		 } catch (InvocationTargetException e) {
			 return "调用目标错误";
		 } catch (NoSuchMethodException e){
			 return "没有这个方法";
		 }
	 }
}
