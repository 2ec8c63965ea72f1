/*
 * Calls static hover-icon methods on the platform class android.view.PointerIcon by reflection.
 * One shared instance loads the class on first use, and each method caches its own Method object
 * on its first call so later calls skip the lookup. Nothing is caught here: lookup or invocation
 * failures reach the caller as the checked reflection exceptions each method declares.
 */
package com.samsung.spen.lib.input.core;

import android.graphics.drawable.Drawable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PointerIconReflector {

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static PointerIconReflector instance = null;
	/**
	 * Guards loadPointerIconClass so that Class.forName runs until it has found the class once.
	 */
	private boolean initialized = false;
	private Class pointerIconClass;
	
	private Method setHoveringSpenIconMethod;
	private Method setHoveringSpenIconDefaultMethod;
	private Method removeHoveringSpenCustomIconMethod;
	
	/**
	 * The first call creates the instance; every later call returns that same object.
	 */
	public static PointerIconReflector getInstance() {
		if(instance == null) {
			instance = new PointerIconReflector();
		}
		return instance;
	}
	
	private void loadPointerIconClass() throws ClassNotFoundException {
		if(!initialized) {
			pointerIconClass = Class.forName("android.view.PointerIcon");
			initialized = true;
		}
	}
	
	public int setHoveringSpenIcon(int customIconType, Drawable drawable) throws ClassNotFoundException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		loadPointerIconClass();
		if(setHoveringSpenIconMethod == null) {
			Class[] params = new Class[2];
			params[0] = int.class;
			params[1] = Drawable.class;
			setHoveringSpenIconMethod = pointerIconClass.getMethod("setHoveringSpenIcon", params);
		}
		Object[] realParams = new Object[2];
		realParams[0] = customIconType;
		realParams[1] = drawable;
		// The target is static, so invoke gets a null receiver, and its boxed Integer result is
		// unboxed to int.
		return (Integer)setHoveringSpenIconMethod.invoke(null, realParams);
	}
	
	public void setHoveringSpenIconDefault(int customIconType) throws ClassNotFoundException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		loadPointerIconClass();
		if(setHoveringSpenIconDefaultMethod == null) {
			Class[] params = new Class[2];
			params[0] = int.class;
			params[1] = int.class;
			// Resolves the (int, int) overload of setHoveringSpenIcon. It needs its own cache
			// field because its signature differs from the Drawable overload.
			setHoveringSpenIconDefaultMethod = pointerIconClass.getMethod("setHoveringSpenIcon", params);
		}
		Object[] realParams = new Object[2];
		realParams[0] = customIconType;
		// Every call passes -1 as the second argument, so the caller supplies only the icon type.
		realParams[1] = -1;
		setHoveringSpenIconDefaultMethod.invoke(null, realParams);
	}

	public void removeCustomHoveringIcon(int customIconType) throws ClassNotFoundException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		loadPointerIconClass();
		if(removeHoveringSpenCustomIconMethod == null) {
			Class[] params = new Class[1];
			params[0] = int.class;
			removeHoveringSpenCustomIconMethod =pointerIconClass.getMethod("removeHoveringSpenCustomIcon", params);
		}
		Object[] realParams = new Object[1];
		realParams[0] = customIconType;
		removeHoveringSpenCustomIconMethod.invoke(null, realParams);
	}
}
