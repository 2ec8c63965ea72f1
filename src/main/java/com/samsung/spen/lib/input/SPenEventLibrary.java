/*
 * Routes S Pen touch and hover input from Android views to listener callbacks and manages the
 * pen's hover pointer icon through PointerIconReflector. Touch events are split by input type
 * (finger, pen, eraser), and side-button presses are turned into down/up callbacks by comparing
 * each event with the previous one. Every hover setter first checks the OS release and, where an
 * icon is involved, the device's hovering feature, then funnels into applyHoverListener. That
 * method installs an OnHoverListener that sets the icon on enter and move and restores the default
 * on exit. The hoverListener field is shared state: setSPenHoverListener(View, ...) stores it, and
 * setSPenHoverIcon and setSPenCustomHoverIcon reuse it.
 */
package com.samsung.spen.lib.input;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.spen.lib.input.core.PointerIconReflector;
import com.samsung.spen.lib.input.core.SPenDetachmentReceiver;
import com.samsung.spensdk.applistener.SPenDetachmentListener;
import com.samsung.spensdk.applistener.SPenHoverListener;
import com.samsung.spensdk.applistener.SPenTouchListener;

import java.lang.reflect.InvocationTargetException;

public class SPenEventLibrary {
	private final static String TAG = "SPenEventLibrary";
	
	/**
	 * Stays null until setSPenHoverListener(View, ...) runs; while it is null, handlers installed
	 * by setSPenHoverIcon or setSPenCustomHoverIcon hand events to view.onHoverEvent instead.
	 */
	private SPenHoverListener hoverListener=null;

	/*****************************************************************************/
	/** S Pen Private S Pen Icon Item for SetHoverSPenIcon                      ***/
	/*****************************************************************************/
	public static final int HOVERING_SPENICON_CUSTOM = 0;
	public static final int HOVERING_SPENICON_DEFAULT = 1;
	public static final int HOVERING_SPENICON_CURSOR = 2;
	/**
	 * MIN and MAX bound the accepted default items to 1..19 inclusive, so CUSTOM (0) and UNDEFINED
	 * (-1) can never be requested as default items; for example, setSPenHoverIcon with 0 logs an
	 * error and returns false.
	 */
	public static final int HOVERING_SPENICON_MIN = 1;	//min of spen icon
	public static final int HOVERING_SPENICON_MAX = 19;	//max of spen icon
	public static final int HOVERING_SPENICON_SPLIT_01 = 3;
	public static final int HOVERING_SPENICON_SPLIT_02 = 4;
	public static final int HOVERING_SPENICON_MOVE = 5;
	public static final int HOVERING_SPENICON_RESIZE_01 = 6;
	public static final int HOVERING_SPENICON_RESIZE_02 = 7;
	public static final int HOVERING_SPENICON_RESIZE_03 = 8;
	public static final int HOVERING_SPENICON_RESIZE_04 = 9;
	public static final int HOVERING_SPENICON_MORE = 10;
	public static final int HOVERING_SCROLLICON_POINTER_01 = 11;
	public static final int HOVERING_SCROLLICON_POINTER_02 = 12;
	public static final int HOVERING_SCROLLICON_POINTER_03 = 13;
	public static final int HOVERING_SCROLLICON_POINTER_04 = 14;
	public static final int HOVERING_SCROLLICON_POINTER_05 = 15;
	public static final int HOVERING_SCROLLICON_POINTER_06 = 16;
	public static final int HOVERING_SCROLLICON_POINTER_07 = 17;
	public static final int HOVERING_SCROLLICON_POINTER_08 = 18;
	public static final int HOVERING_SPENICON_HIDE = 19;
	/**
	 * Serves both as the "no default item" marker passed to applyHoverListener and as the failure
	 * id returned by addCustomHoverIcon.
	 */
	public static final int HOVERING_SPENICON_UNDEFINED = -1;
	
	// Regist receiver
	SPenDetachmentReceiver detachmentReceiver= null;

	/**
	 * One receiver object is created lazily and reused; each call registers it with the given
	 * context again and replaces its listener. Returns false only when an argument is null.
	 */
	public boolean registerSPenDetachmentListener(Context context, SPenDetachmentListener listener) {
		boolean isSucceed = false;
		
		if (context == null || listener == null) {
			return isSucceed;
		}
		
		if (detachmentReceiver == null) {
			detachmentReceiver = new SPenDetachmentReceiver();
		}

		IntentFilter filter = new IntentFilter();
		// Only this single action is matched, so no other broadcast reaches the receiver.
		filter.addAction("com.samsung.pen.INSERT");

		context.registerReceiver(detachmentReceiver, filter);
		detachmentReceiver.setDetachmentListener(listener);

		isSucceed = true;
		return isSucceed;
	}

	// Unregist receiver
	public boolean unregisterSPenDetachmentListener(Context context) {
		boolean isSucceed = false;
		
		if (context == null) {
			return isSucceed;
		}

		// Unregisters only when a receiver exists, and clearing the field makes the next register
		// call build a fresh receiver. Returns true even when nothing was registered.
		if (detachmentReceiver != null) {
			context.unregisterReceiver(detachmentReceiver);
		}
		detachmentReceiver = null;

		isSucceed = true;
		return isSucceed;
	}
	
	/**
	 * Replaces any touch listener already set on the view; the view must be non-null because it is
	 * dereferenced directly.
	 */
	public void setSPenTouchListener(View view, final SPenTouchListener touchListener) {
		view.setOnTouchListener(new View.OnTouchListener() {
			// Holds the side-button state of the previous event, so the button callbacks fire only
			// on transitions: holding the button across three MOVE events yields a single
			// onTouchButtonDown.
			public boolean wasSideButtonPressed = false;
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean isConsumed = false;
				
		        // With a null touchListener, the event is reported as not consumed and passes on
		        // to the view's normal handling.
		        if (touchListener != null) {
		        	SPenEvent e = SPenLibrary.getEvent(event);
			        // The type branches are exclusive; an event that matches none triggers no type
			        // callback and stays unconsumed, but side-button tracking below still runs.
			        if (e.isFinger()) {
			        	isConsumed = touchListener.onTouchFinger(view, event);
			        } else if (e.isPen()) {
			           	isConsumed = touchListener.onTouchPen(view, event);
			        } else if (e.isEraserPen()) {
			        	isConsumed = touchListener.onTouchPenEraser(view, event);
			        }
			        
			        // The return values of the button callbacks are ignored; only the type
			        // callback decides whether the event is consumed.
			        boolean isSideButtonPressed = e.isSideButtonPressed();
			        
			        if (!wasSideButtonPressed && isSideButtonPressed) {
			        	touchListener.onTouchButtonDown(view, event);
			        } else if (wasSideButtonPressed && !isSideButtonPressed) {
			        	touchListener.onTouchButtonUp(view, event);
			        }
			        
			        wasSideButtonPressed = isSideButtonPressed;
		        }
		        
		        return isConsumed;
			}
		});
	}
	
	/**
	 * Set a custom hover listener
	 * @param  context               Context of the application
	 * @param  drawView			     View to set a hover listener
	 * @param  sPenHoverListener     S Pen hover lister to set
	 * @param  customHoverIconDrawable     Custom hover icon drawable
	 * @return if successfully set, it returns true. Otherwise, false.
	 */	
	public boolean setSPenCustomHoverListener(Context context, View drawView, SPenHoverListener sPenHoverListener,Drawable customHoverIconDrawable) {
		boolean isSucceed = false;
			
		if( isHoverListenerSupport() != true )
		{
			Log.e(TAG, "S Pen Hover Event is not supported under android ICS");
			return isSucceed;
		}

		// Drawable safeguard
		if (customHoverIconDrawable != null && !isHoverIconSupport(context)) {
			Log.w(TAG, "S Pen Hover Icon is not supported in this device");
			// The listener is still installed without the icon, and success is reported, so the
			// return value alone does not show that the drawable was dropped.
			applyHoverListener(drawView, sPenHoverListener, null, HOVERING_SPENICON_UNDEFINED);
			isSucceed = true;
			return isSucceed;
		}

		// With a null drawable, applyHoverListener receives both null and UNDEFINED, so the
		// pointer icon is reset to default straight away.
		applyHoverListener(drawView, sPenHoverListener, customHoverIconDrawable, HOVERING_SPENICON_UNDEFINED);

		isSucceed = true;
		return isSucceed;

	}
	
	/**
	 * Set default HoveringIcon
	 * @param context			 Context of the application
	 * @param drawView			 View for setting HoveringIcon
	 * @param iconItem		 	 iconItem for setting HoveringIcon
	 * @return if successfully set, it returns true. Otherwise, false.
	 */
	public boolean setSPenHoverIcon(Context context, View drawView, int iconItem)
	{
		// Checks run in order (null view, OS release, device feature, item range), and any failure
		// returns false without touching the view.
		boolean isSucceed = false;
		if ( drawView == null )
		{
			Log.e(TAG, "View Parameter is NULL.");
			return isSucceed;
		}
		else if(isHoverListenerSupport() != true)
		{
			Log.e(TAG, "S Pen Hover Event is not supported under android ICS");
			return isSucceed;
		}
		else if (!isHoverIconSupport(context)) {
			Log.e(TAG, "S Pen Hover Icon is not supported in this device");
			return isSucceed;
		}
		else if(iconItem < HOVERING_SPENICON_MIN || iconItem > HOVERING_SPENICON_MAX){
			Log.e(TAG, "S Pen Hover Icon is invalid : " + iconItem);
			return isSucceed;
		}
		
		// Passes the stored field, so any listener set earlier through setSPenHoverListener(View,
		// ...) keeps receiving events alongside the new icon.
		applyHoverListener(drawView, hoverListener, null, iconItem);		
		isSucceed = true;
		return isSucceed;

	}
	
	/** Apply custom S Pen hover icon
	 * @param drawView	 				 View to set a hover listener
	 * @param sPenHoverListener		     S Pen hover lister to set
	 * @param customHoverIconDrawable	 Custom hover icon drawable
	 * @param iconItem                   default hoverIcon item
	 */
	private void applyHoverListener(View drawView, final SPenHoverListener sPenHoverListener, 
			final Drawable customHoverIconDrawable, final int iconItem)
	{
		if( isHoverListenerSupport() != true ){
			Log.e(TAG, "S Pen Hover Listener cannot be supported under android ICS");
			return ;
		}

		// With neither a drawable nor an item, the icon is reset to default immediately; this
		// happens before the view null check, so it runs even when no listener gets installed.
		if ( customHoverIconDrawable == null && iconItem == HOVERING_SPENICON_UNDEFINED) {
			removeCustomHoverIcon(HOVERING_SPENICON_UNDEFINED);
		}
		if(drawView == null)
		{
			return;
		}
		// Replaces any hover listener already on the view; the listener, drawable and item are
		// captured as finals, so changing the icon means calling a setter again.
		drawView.setOnHoverListener(new View.OnHoverListener() {

			// Keeps the id from the most recent addCustomHoverIcon call so that exit can remove
			// it; in default-item mode it stays UNDEFINED, and that value is what exit passes on.
			public int hoverIconId = HOVERING_SPENICON_UNDEFINED;
			public int lastButtonState = 0;

			@Override
			public boolean onHover(View view, MotionEvent event) {
				boolean isConsumed = false;
				int currentButtonState;

				// when ENTER LEAVE
				if ( event.getAction() == MotionEvent.ACTION_HOVER_ENTER ) {
					// On enter and on every move, a drawable is added again and the stored id
					// overwritten, or the default item is set again; with no drawable and an
					// UNDEFINED item, the icon is left alone.
					if (customHoverIconDrawable != null) {
						hoverIconId = addCustomHoverIcon(customHoverIconDrawable); //  set custom hover icon & get icon id
					} else if(iconItem != -1){
						setHoverIconType(iconItem);
					}
				} else if( event.getAction() == MotionEvent.ACTION_HOVER_EXIT ){
					if (customHoverIconDrawable != null) {
						removeCustomHoverIcon(hoverIconId);				//  remove custom hover icon
					} else if(iconItem != -1){						
						removeCustomHoverIcon(hoverIconId);				//  undo hoverIconType
					}
				} else if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
					if (customHoverIconDrawable != null) {
						hoverIconId = addCustomHoverIcon(customHoverIconDrawable);
					} else if(iconItem != -1){
						setHoverIconType(iconItem);
					}
				}

				if( sPenHoverListener != null )
				{
					isConsumed = sPenHoverListener.onHover(view, event);
					// The transitions compare against exactly BUTTON_SECONDARY: 0 to
					// BUTTON_SECONDARY fires down and BUTTON_SECONDARY to 0 fires up, but a state
					// that combines other button bits matches neither case.
					currentButtonState = event.getButtonState();
					if (lastButtonState == 0
							&& currentButtonState == MotionEvent.BUTTON_SECONDARY) {
						sPenHoverListener.onHoverButtonDown(view, event);
					} else if (lastButtonState == MotionEvent.BUTTON_SECONDARY
							&& currentButtonState == 0) {
						sPenHoverListener.onHoverButtonUp(view, event);
					}

					lastButtonState = currentButtonState;
				}
				else
				{
					// Without a listener, the view's own hover handling runs and its result is
					// returned, so the view's default hover behaviour still happens.
					isConsumed = view.onHoverEvent(event); 
				}

				return isConsumed; 		
			}
		});
	}
	
	/**
	 * Set one of the default hover icons
	 * @param iconItem                     default hoverIcon item
	 * @return if successfully set, it returns true. Otherwise, false.
	 */
	private boolean setHoverIconType(int iconItem)
	{
		// Returns true only when the reflector call throws none of the caught exceptions; failures
		// are logged and reported as false, and the hover handler ignores the result.
		boolean result = false;

		try {
			PointerIconReflector.getInstance().setHoveringSpenIconDefault(iconItem);
			result = true;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "setHoveringIcon() IllegalArgumentException");
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, "setHoveringIcon() NotFoundException");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "setHoveringIcon() ClassNotFoundException");
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "setHoveringIcon() NoSuchMethodException");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.e(TAG, "setHoveringIcon() IllegalAccessException");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Log.e(TAG, "setHoveringIcon() InvocationTargetException");
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * remove custom hover icon
	 * @param  hoverIconId           The hover icon id added
	 * @return true if removing custom hover icon successes, false if fails
	 */
	private boolean removeCustomHoverIcon(int hoverIconId) {

		boolean result = false;
		
		try {
			// The default icon is restored before the id is removed, and both calls share one try,
			// so if restoring throws, the removal is skipped.
			PointerIconReflector.getInstance().setHoveringSpenIconDefault(HOVERING_SPENICON_DEFAULT);
			PointerIconReflector.getInstance().removeCustomHoveringIcon(hoverIconId);
			result = true;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "removeCustomHoveringIcon() IllegalArgumentException");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "removeCustomHoveringIcon() ClassNotFoundException");
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "removeCustomHoveringIcon() NoSuchMethodException");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.e(TAG, "removeCustomHoveringIcon() IllegalAccessException");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Log.e(TAG, "removeCustomHoveringIcon() IllegalAccessException");
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Add custom hover icon (To be call internally by libraries)
	 * @param customHoverIconDrawable     Custom hover icon drawable to add
	 * @return id of added custom hover icon (if fails, it returns HOVERING_SPENICON_UNDEFINED)
	 */
	private int addCustomHoverIcon(Drawable customHoverIconDrawable) {
		// Returns the id produced by the reflector, or UNDEFINED when the drawable is null or one
		// of the caught exceptions is thrown.
		int result = HOVERING_SPENICON_UNDEFINED;
		
		if (customHoverIconDrawable != null) {
			try {
			result = PointerIconReflector.getInstance().setHoveringSpenIcon(HOVERING_SPENICON_CUSTOM, customHoverIconDrawable);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "setCustomHoveringIcon() IllegalArgumentException");
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				Log.e(TAG, "setCustomHoveringIcon() NotFoundException");
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				Log.e(TAG, "setCustomHoveringIcon() ClassNotFoundException");
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				Log.e(TAG, "setCustomHoveringIcon() NoSuchMethodException");
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				Log.e(TAG, "setCustomHoveringIcon() IllegalAccessException");
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				Log.e(TAG, "setCustomHoveringIcon() InvocationTargetException");
				e.printStackTrace();
			}
		}

		return result;
	}
	
	/**
	 * Return hover listener is supported on device
	 * @return if supported, it returns true. Otherwise, false.
	 */
	public static boolean isHoverListenerSupport() {
		// Compares the API level: ICS and every later release pass, while "3.2" fails.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
			return true;
		}
		
		return false;
	}

	/**
	 * Return hover icon is supported on device
	 * @param context			Context of the application
	 * @return if supported, it returns true. Otherwise, false.
	 */
	public static boolean isHoverIconSupport(Context context) {
		boolean isSupported = false;
		
		// Check Build Version
		if (isHoverListenerSupport() != true) {
			return isSupported;
		}
		
		// Parameter Safeguard
		if (context == null) {
			return isSupported;
		}
		
		// Check hovering UI feature
		PackageManager packageManager = context.getPackageManager();
		if (packageManager != null) {
			isSupported = packageManager.hasSystemFeature("com.sec.feature.hovering_ui");			
		}
		
		return isSupported;
	}
	
	/**
	 * Set a hover listener
	 * @param drawView                   View to set a hover listener
	 * @param sPenHoverListener          S Pen hover lister to set
	 */	
	public void setSPenHoverListener( View drawView, SPenHoverListener sPenHoverListener )
	{	
		if( isHoverListenerSupport() != true )
		{
			Log.e(TAG, "S Pen Hover Listener cannot be supported under android ICS");
			return ;
		}

		// The listener is stored before it is applied so that later icon setters reuse it; a
		// stored null makes those handlers defer to view.onHoverEvent.
		this.hoverListener = sPenHoverListener;
		applyHoverListener(drawView, this.hoverListener, null, HOVERING_SPENICON_UNDEFINED);

		return ;
	}
	
	
	
	/**
	 * Set a hover listener
	 * @param context			Context of the application
	 * @param drawView			View to set a hover listener
	 * @param sPenHoverListener S Pen hover lister to set
	 * @param iconItem		    default hoverIcon item
	 * @return if successfully set, it returns true. Otherwise, false.
	 */
	public boolean setSPenHoverListener(Context context, View drawView, SPenHoverListener sPenHoverListener, int iconItem )
	{
		// Returns false only when the release check fails. A missing device feature or an
		// out-of-range item still installs the listener without an icon and returns true: for
		// example, iconItem 0 logs warnings, resets the icon to default and succeeds. Unlike the
		// two-argument overload, this one does not store the listener in the field.
		boolean isSucceed = false;
		 
		 		
		if( isHoverListenerSupport() != true )
		{
			Log.e(TAG, "S Pen Hover Event is not supported under android ICS");
			return isSucceed;
		}		
		
		// Check Hover Icon Feature
		if (!isHoverIconSupport(context)) {
			Log.w(TAG, "S Pen Hover Icon is not supported in this device");
			applyHoverListener(drawView, sPenHoverListener, null, HOVERING_SPENICON_UNDEFINED);
			isSucceed = true;
			return isSucceed;
		}
		
		// Check Hover Icon Item Parameter
		if(iconItem < HOVERING_SPENICON_MIN || iconItem > HOVERING_SPENICON_MAX){
			Log.w(TAG, "S Pen Hover Icon is invalid : " + iconItem);
			Log.w(TAG, "Hover icon will be set as undefined");
			
			applyHoverListener(drawView, sPenHoverListener, null, HOVERING_SPENICON_UNDEFINED);
			isSucceed = true;
			return isSucceed;
		}

		applyHoverListener(drawView, sPenHoverListener, null, iconItem);

		isSucceed = true;

		return isSucceed;

	}
	
	/**
	 * Set a custom hover icon
	 * @param context					Context of the application
	 * @param drawView					View to set a hover listener
	 * @param customHoverIconDrawable   Custom hover icon drawable
	 * @return if successfully set, it returns true. Otherwise, false.
	 */
	public boolean setSPenCustomHoverIcon(Context context, View drawView, Drawable customHoverIconDrawable) {
		// Fails when the release or the device feature check fails; otherwise it installs the
		// stored listener with the drawable, and a null drawable makes applyHoverListener reset
		// the icon to default.
		boolean isSucceed = false;
				
		// Check Build Version
		if (isHoverListenerSupport() != true) {
			Log.e(TAG, "S Pen Hover Event is not supported under android ICS");
			return isSucceed;
		}

		// Check Hover Icon Feature
		if (!isHoverIconSupport(context)) {
			Log.e(TAG, "S Pen Hover Icon is not supported in this device");
			return isSucceed;
		}

		applyHoverListener(drawView, this.hoverListener, customHoverIconDrawable, HOVERING_SPENICON_UNDEFINED);

		isSucceed = true;

		return isSucceed;
	}

	

}
