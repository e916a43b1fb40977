/*
 * Holds named RGB constants and hands out SWT Color objects built from them, creating each Color
 * at most once per RGB value and keeping it in a map until dispose. percentage2Color instead takes
 * its colors from the workbench preference store, stepping down through five configured percentage
 * thresholds.
 */
package sota.ast.util;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import sota.app.Application;

/**
 * The <code>ColorManager</code> provides all color codes used for instrumentation
 * and visualization of code.
 * <p>
 */
public class ColorManager {
	public final static RGB WHITE = new RGB(255,255,255);
	public final static RGB GREY =  new RGB(220,220,220);
	public final static RGB BLACK = new RGB(0,0,0);
	
	public final static RGB DEFAULT = new RGB(0,0,0);
	public final static RGB BACKGROUND = new RGB(255,255,255);
	public final static RGB COMMENT = new RGB(64,128,128);
	public final static RGB KEYWORD = new RGB(128,0,96);
	public final static RGB NUMBER = new RGB(255,0,255);
	public final static RGB STRING = new RGB(0,0,255);
	public final static RGB ASCCOMMENT = new RGB(0,160,0);
	
	public final static RGB LGREEN =  new RGB(216,255,216);
	public final static RGB GREEN  =  new RGB(200,255,200);
	public final static RGB DGREEN  = new RGB(72,160,72);
	public final static RGB LBLUE  =  new RGB(228,228,255);
	public final static RGB BLUE   =  new RGB(160,160,255);
	public final static RGB GRAYBLUE= new RGB(210,210,230);
	public final static RGB LYELLOW = new RGB(255,255,216);
	public final static RGB YELLOW =  new RGB(255,255,160);
	public final static RGB ORANGE =  new RGB(255,208,208);
	public final static RGB LRED =    new RGB(255,208,208);
	public final static RGB MRED =    new RGB(255,184,184);
	public final static RGB RED =     new RGB(255,172,172);
	public final static RGB DRED =    new RGB(255,112,112);
	public final static RGB VDRED =   new RGB(160,72,72);
	
	public final static RGB C1 = new RGB(130,255,130);
	public final static RGB C2 = new RGB(210,255,210);
	public final static RGB C3 = new RGB(255,255,170);
	public final static RGB C4 = new RGB(255,210,210);
	public final static RGB C5 = new RGB(255,170,170);
	public final static RGB C6 = new RGB(255,130,130);
	public final static RGB C7 = new RGB(255,90,90);
	public final static RGB C8 = new RGB(255,50,50);

	
	
	
	/**
	 * Cache keyed by RGB; SWT's RGB compares by its three components, so two equal RGB instances
	 * share one Color.
	 */
	private HashMap<RGB, Color> colors = new HashMap<RGB, Color>();

	public Color getColor(RGB rgb) {
		// A miss builds the Color on the current display; Display.getCurrent returns null off the
		// UI thread, so this must be called from the UI thread.
		Color color = colors.get(rgb);
		if (color == null) {
			color = new Color(Display.getCurrent(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	/**
	 * Releases the system resource of each cached Color, so no Color handed out earlier may be
	 * drawn with afterwards.
	 */
	public void dispose() {
		Iterator<Color> e = colors.values().iterator();
		while (e.hasNext())
			e.next().dispose();
	}
	
	
	public Color percentage2Color( float percentage ) {
		// Exactly 100 and exactly 0 are tested first, so they get their own colors and never reach
		// the thresholds. The bars are then tried from first to fifth and the first threshold the
		// value reaches decides; with thresholds of 90 and 75 for the first two, 80.0 fails the
		// first and gets the second bar color.
		if ( percentage == (float) 100.0 )
			return Application.getColorFromPreferenceStore( "CoverageViewTopBarColor" );
		else if ( percentage == (float) 0.0 )
			return Application.getColorFromPreferenceStore( "CoverageViewBottomBarColor" );
		else if ( percentage >= PlatformUI.getPreferenceStore().getInt("CoverageViewFirstBar") )
			return Application.getColorFromPreferenceStore( "CoverageViewFirstBarColor" );
		else if ( percentage >= PlatformUI.getPreferenceStore().getInt("CoverageViewSecondBar") )
			return Application.getColorFromPreferenceStore( "CoverageViewSecondBarColor" );
		else if ( percentage >= PlatformUI.getPreferenceStore().getInt("CoverageViewThirdBar") )
			return Application.getColorFromPreferenceStore( "CoverageViewThirdBarColor" );
		else if ( percentage >= PlatformUI.getPreferenceStore().getInt("CoverageViewFourthBar") )
			return Application.getColorFromPreferenceStore( "CoverageViewFourthBarColor" );
		else if ( percentage >= PlatformUI.getPreferenceStore().getInt("CoverageViewFifthBar") )
			return Application.getColorFromPreferenceStore( "CoverageViewFifthBarColor" );
		
		// Reached when the value is neither exactly 0 nor exactly 100 and lies below all five
		// thresholds.
		return Application.getColorFromPreferenceStore( "CoverageViewAboveBottomBarColor" );	
	}
}
