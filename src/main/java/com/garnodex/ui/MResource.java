/*
 * Looks up Android resource values by name at run time through reflection on the generated R
 * class, so callers need no compile-time references to it. The package that holds R comes from
 * GarnoDex when it supplies one, otherwise from the context. The int helpers pass a nested class
 * name to getIdByName, while getStyleableArray goes through getResourceId so that array fields can
 * be returned.
 */
package com.garnodex.ui;

import android.content.Context;

import com.garnodex.GarnoDex;

import java.lang.reflect.Field;

public class MResource {
	/**
	 * Nested classes of R have names like "pkg.R$layout", so the part after '$' is compared with
	 * className. A missing class or field, or any caught reflection exception, leaves the result
	 * at 0.
	 */
	public static int getIdByName(Context context, String className, String resName) {
		String packageName = getPackageNameForResourceClass(context);
		int rid = 0;
		try {
			Class<?> rClass = Class.forName(packageName + ".R");
			Class<?>[] classes = rClass.getClasses();
			Class<?> desireClass = null;
			for (int i = 0; i < classes.length; i++) {
				if (classes[i].getName().split("\\$")[1].equals(className)) {
					desireClass = classes[i];
					break;
				}
			}

			// The fields are static, so the object passed to getInt is ignored.
			if (desireClass != null)
				rid = desireClass.getField(resName).getInt(desireClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return rid;
	}

	public static int getStringID(Context context, String name) {
		return getIdByName(context, "string", name);
	}

	public static int getResID(Context context, String name) {
		return getIdByName(context, "id", name);
	}

	public static int getLayoutID(Context context, String name) {
		return getIdByName(context, "layout", name);
	}

	/**
	 * Unlike getIdByName, this matches on the simple name and returns the raw field value as an
	 * Object, so non-int fields such as styleable arrays can be returned. It gives null on no
	 * match or on any exception.
	 */
	private static Object getResourceId(Context context, String name, String className) {
		Object ret = null;
		String packageName = getPackageNameForResourceClass(context);
		try {
			String RName = packageName + ".R";
			Class<?> RClass = Class.forName(RName);
			for (Class<?> c : RClass.getClasses()) {
				if (c.getSimpleName().equals(className)) {
					for (Field field : c.getFields()) {
						if (field.getName().equals(name)) {
							ret = field.get(null);
							break;
						}
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static int[] getStyleableArray(Context context, String name) {
		// A missing name yields null, because casting null gives null.
		return (int[]) MResource.getResourceId(context, name, "styleable");
	}

	/**
	 * A package name set on GarnoDex wins over the context's own package.
	 */
	private static String getPackageNameForResourceClass(Context context) {
		String resourcePackageName = GarnoDex.getInstance().getPackageNameForR();
		if (resourcePackageName == null)
			return context.getPackageName();
		return resourcePackageName;
	}
}
