/*
 * Static helpers for angle math, rounding that settles on repeated digits, parsing with a
 * fallback, list-to-array copying and clamping. ExstractDeret uses the isDouble pair to filter and
 * convert the comma-separated tokens.
 */
package com.velterex.seriescalculator;

import java.util.List;


public class MainSudut {	
	

	public final int[] toIntArray (List<Integer> from) {
		int [] hasil = new int [from.size()];
		for (int i=0; i<from.size(); i++) hasil[i] = from.get(i);
		return hasil;
	}

	/**
	 * Tries b-a under four mixes of 180 and 360 normalisation and keeps the smallest size, with
	 * ties going to the later mix. For a=350 and b=10, c and d are 20 while e and f are -340, so
	 * it returns 20.
	 */
	public static final double direction (double a, double b) {
	double c = MainSudut.norm180(b) - MainSudut.norm180(a);
	double d = MainSudut.norm360(b) - MainSudut.norm180(a);
	double e = MainSudut.norm180(b) - MainSudut.norm360(a);
	double f = MainSudut.norm360(b) - MainSudut.norm360(a);
	if (!(Math.abs(c) < Math.abs(d))) c = d;
	if (!(Math.abs(e) < Math.abs(f))) e = f;
	if (!(Math.abs(c) < Math.abs(e))) c = e;
	return c;
}

/**
 * For example, 370 becomes 10 and 200 becomes -160.
 */
public static double norm180 (double val) {
	int sign = val<0 ? -1 : 1;
	while (Math.abs(val)>360) {
		val = sign*(Math.abs(val)-360);
	}
	if (val<=-180) val+=360;
	else if (val>=180) val-=360;
	return val;
}


/**
 * For example, -30 becomes 330 and -370 becomes -10 and then 350.
 */
public static double norm360 (double val) {
	int sign = val<0 ? -1 : 1;
	while (Math.abs(val)>360) {
		val = sign*(Math.abs(val)-360);
	}
	if (val<0) val+=360;
	return val;
}

// Rounds x once its scaled value stays unchanged for 'digit' consecutive decimal places
public static final double tryRound (double x, int digit, int maxdotdigit) {
	
	// For x=2.49999999, digit=3 and maxdotdigit=5, the scaled values are 25, 250, 2500 and 25000.
	// The last three repeat the previous value times ten, so it returns 25000/10000, which is 2.5.
	int j=1, tes=0, same = 0, thtes = maxdotdigit<digit ? digit : maxdotdigit;
	for (int i=0; i<thtes; i++) {
		if (i==0) {tes = (int)Math.round(x);} else {
		tes*=10;
		int tmptes = (int)Math.round(j*x);
		if (tes==tmptes) {
			++same;
			if (same==digit) {
				return (double) tmptes / j;
			}
			} else {tes = tmptes; same = 0;}
		}
		j*=10;
	}
	return x;
}

public static int isInteger (String input, int err) {
	if (input==null) return err;
	 try { return Integer.parseInt( input ); } 
	  catch( NumberFormatException e ) {
	    return err ;
	  }
}

public static boolean isInteger (String input) {
	 if (input==null) return false;
	try { Integer.parseInt( input ); return true; } 
	  catch( NumberFormatException e ) {
	    return false ;
	  }
}

/**
 * Returns err when the input is null or fails Double.parseDouble.
 */
public static double isDouble (String input, double err) {
	if (input==null) return err;
	  try { return Double.parseDouble( input ); } 
	  catch( NumberFormatException e ) {
		    return err ;
		  }
}

public static boolean isDouble (String input) {
	if (input==null) return false;
	  try { Double.parseDouble( input ); return true; } 
	  catch( NumberFormatException e ) {
		    return false ;
		  }
}

/**
 * Each element is cast to Integer, so an element of another type throws ClassCastException.
 */
@SuppressWarnings("rawtypes")
public static int[] getArray (List input) {
	int [] out = new int [input.size()];
	for (int i=0; i<out.length; i++) out[i] = (Integer) input.get(i);
	return out;
}

/**
 * Clamps x into [a,b], so setRange(0,10,15) gives 10.
 */
public static double setRange(double a, double b, double x) {return x<a ? a : (x>b ? b : x);}
public static int setRange(int a, int b, int x) {return x<a ? a : (x>b ? b : x);}

}
