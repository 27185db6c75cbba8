/*
 * Finds which of ten series formulas fit a list of numbers and then evaluates the chosen one.
 * setDeret(String, String, int) must run first to store the series text, index text and mode.
 * setDeret(List) parses them, writes one equation per term for each formula and hands it to a
 * SwarmCalc solver. Matching type numbers go into listDeret and solved unknowns into valueDeret,
 * with messages added to the caller's list. getUn and getSn then read valueDeret to give the n-th
 * term and the partial sums.
 */
package com.velterex.seriescalculator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ExstractDeret {
	
	/**
	 * The entries line up by position with nameseries and with the choosed numbers in getUn. "U"
	 * and "n" are replaced as text to build one equation per term.
	 */
	public static String[] template = {"U=a+(n-1)b","U=a*r^(n-1)","U=a+(n-c)b","U=a*r^(n-c)","U=a+b*n(n+1)","U=n^a","U=a^n/(n!)","U=a*b^n","U=(n-a)!","U<sub>n</sub>=U<sub>n-1</sub>+U<sub>n-2</sub>"};
	public static String[] nameseries = {"Arithmetic","Geometric","Another Arithmetic","Another Geometric","Plan","Power","Taylor","Polynomial","Factorial","Fibonacci"};
	
	public int getModeDeret () {
		return 0;
	}
	
	/**
	 * Below zero means every type is tested; 0 to 9 tests only that type.
	 */
	private int modepredict = -1;
	
	/**
	 * [0] holds the series text and [1] the index text, and both are parsed by setDeret(List).
	 */
	private String []inputText = new String[2];
		
	public void littleUpdate () {
		
	}
	
	public void setDeret (String seriesdata, String indexdata, int modesetting) {
		inputText[0] = seriesdata;
		inputText[1] = indexdata;
		modepredict = modesetting;
	}
	
	/**
	 * Any x of 1 or less gives 1.0, and factorial(5) gives 120.0. A double result lets large x
	 * grow past int range.
	 */
	static double factorial (int x) {
		double res = 1.0;
		while (x>1) {res*=x;x--;}
		return res;		
	}
	
	private class TypeDeret {
		
		public int id = 0;
		public String name = "";
		public double value = 0.0;
		
		public TypeDeret() {
		}
		
		public TypeDeret(int _id, String _name, double _value) {
			id = _id;
			name = _name;
			value = _value;
		}
		
	}
	
	/**
	 * Percent done before the current type, so j=3 gives 30.0.
	 */
	private double valueprogress = 0.0;
	private SwarmCalc swarm = new SwarmCalc();
	
	public List<Integer> listDeret = new ArrayList<Integer>();
	private List<TypeDeret> valueDeret = new ArrayList<TypeDeret>();
	/**
	 * Returns the first value stored for this type and name, or NaN if none was solved. When a
	 * variable has several solutions, only the first is used.
	 */
	private double findVariable (int type, String name) {
		int k=0; while (k<valueDeret.size()) {if (valueDeret.get(k).id==type && valueDeret.get(k).name.equals(name)) {return valueDeret.get(k).value;} k++;}
		return Double.NaN;
	}
	
	/**
	 * For Fibonacci with values 1,1,2,3, Uo is 0 and U1 is 1. Term 1 returns U1, and term 3 runs
	 * j=2 (0+1=1) and j=3 (1+1=2), giving 2.
	 */
	public double getUn (int i, int choosed) {
		if (choosed==0) {double a = findVariable(choosed, "a"); double b = findVariable(choosed, "b"); return a + (i-1)*b;}
		else if (choosed==1) {return findVariable(choosed, "a")*Math.pow(findVariable(choosed, "r"), i-1);}
		else if (choosed==2) {double a = findVariable(choosed, "a"); double b = findVariable(choosed, "b");  double c = findVariable(choosed, "c"); return a + (i-c)*b;}
		else if (choosed==3) {double a = findVariable(choosed, "a"); double r = findVariable(choosed, "r");  double c = findVariable(choosed, "c"); return a*Math.pow(r,(i-c));}
		else if (choosed==4) {double a = findVariable(choosed, "a"); double b = findVariable(choosed, "b"); return a + b*i*(i+1);}
		else if (choosed==5) {return Math.pow(i,findVariable(choosed, "a"));}
		else if (choosed==6) {return Math.pow(findVariable(choosed, "a"), i)/factorial(i);}
		else if (choosed==7) {return Math.pow(findVariable(choosed, "b"), i)*findVariable(choosed, "a");}
		else if (choosed==8) {return factorial((int)(i-findVariable(choosed, "a")));}
		else if (choosed==9) {double fn2 = findVariable(choosed, "Uo"); double fn1 = findVariable(choosed, "U1"); double fn = i==1 ? fn1 : fn2; int j=2; while (j<=i) {fn = fn2+fn1; fn2 = fn1; fn1 = fn; ++j;} return fn;}
		// A choosed value outside 0 to 9 gives 0.
		return 0;
	}
	
	/**
	 * Adds terms 1 through i, so an i of 0 or less gives 0.0.
	 */
	public double getSn (int i, int choosed) {
		double sn = 0.0; int k = 1; while (k<=i) {sn += getUn(k,choosed); k++;}
		return sn;
	}
	
	public SwarmCalc getSwarm () {return swarm;}
	
	public double getValueprogress () {
		return valueprogress;
	}
	
	/**
	 * Clearing this flag through setLAGIMENGHITUNG(false) ends both the type loop and the solver
	 * loop.
	 */
	private boolean LAGIMENGHITUNG = false;
	
	public boolean isLAGIMENGHITUNG () {
		return LAGIMENGHITUNG;
	}
	
	public void setLAGIMENGHITUNG (boolean stat) {
		LAGIMENGHITUNG = stat;
	}
	
	/**
	 * Tokens that fail MainSudut.isDouble are skipped, so "1,,x,2" gives the two values 1 and 2.
	 */
	public boolean setDeret (List<String> _comment) {
		
		List<Double> values = new ArrayList<Double>(); String token = "";
		    for (int i=0; i<=inputText[0].length(); i++) {
			      if ((i<inputText[0].length() && inputText[0].charAt(i)==',') || i==inputText[0].length()) {
			    	  if (MainSudut.isDouble(token)) {
			    		  values.add(MainSudut.isDouble(token, 0.0));
			    	  }
			    	  token = "";
			      } else {
			    	  token+=inputText[0].charAt(i);
			      }
			    }
		
		List<Integer> indices = new ArrayList<Integer>();
		// Index tokens are cast to int, so "2.7" becomes 2. With no index text, the indices
		// default to 1, 2, 3 and so on.
		if (!inputText[1].isEmpty()) {
			    token = "";
			    for (int i=0; i<=inputText[1].length(); i++) {
				      if ((i<inputText[1].length() && inputText[1].charAt(i)==',') || i==inputText[1].length()) {
				    	  if (MainSudut.isDouble(token)) {
				    		  indices.add((int)MainSudut.isDouble(token, 0.0));
				    	  }
				    	  token = "";
				      } else {
				    	  token+=inputText[1].charAt(i);
				      }
				    }
		} else if (values.size()>0){
			int i = 0; while (i<values.size()) {indices.add(++i);}
		}
		
		// A mismatch returns false before any state is reset.
		if (indices.size()!=values.size()) {_comment.add("Size index and series not same"); return false;}
	
		// Prints up to 11 decimals and drops trailing zeros, so 2.50 prints as "2.5".
		DecimalFormat fdf = new DecimalFormat("#.###########");
		
		LAGIMENGHITUNG = true;
		
		listDeret = new ArrayList<Integer>();
		valueDeret = new ArrayList<TypeDeret>();
		for (int j=0; j<nameseries.length && LAGIMENGHITUNG; j++) if (modepredict<0 || modepredict==j) {
			valueprogress =  j * 100.0 / nameseries.length; 
			if (j==9) {
				// Fibonacci is checked directly: each term must equal the sum of the two before it
				double deviation = 100000.0;
				// With fewer than three values the deviation stays 100000, so Fibonacci is never
				// detected.
				for (int p=2; p<values.size(); p++) {
					if (p==2) deviation = 0.0;
					deviation += Math.abs(values.get(p) - (values.get(p-1) + values.get(p-2)));
				}
				if (deviation<1E-7) {
					_comment.add(nameseries[j]+" sequence detected!");
					_comment.add(j<9 ? template[j].replace("U", "U<sub>n</sub>") : template[j]);
					listDeret.add(j);
					// Uo is set to values[1]-values[0], so that Uo+U1 in getUn rebuilds the second
					// value.
					valueDeret.add(new TypeDeret(j, "Uo", values.get(1) - values.get(0)));
					valueDeret.add(new TypeDeret(j, "U1", values.get(0)));
				}
				continue;
			}
			String templateadd = "";
			if (j<template.length) {
				for (int n=0; n<values.size(); n++) {
					// For Arithmetic, value 5 at index 2 gives "5.0=a+(2-1)b;".
					if (indices.size()>0) templateadd += template[j].replace("U", ""+values.get(n)).replace("n", ""+ indices.get(n))+";"; else
					templateadd += template[j].replace("U", ""+values.get(n)).replace("n", ""+(n+1))+";";
				}
			}
				// A new solver is made for each type, so getSwarm returns the one from the last
				// type tested.
				swarm = new SwarmCalc();
				swarm.setJUSTONEANSWER(true);
				
				swarm.parsing(templateadd);
				
				// A solver error stops the remaining types, but types already detected stay in
				// listDeret.
				if (!swarm.getErrorMessage().isEmpty()) {
					_comment.add(swarm.getErrorMessage());
					LAGIMENGHITUNG = false;
					return false;
				}
				if (swarm.getVariableSize()==0) {
					_comment.add("No Unknown Variable");
					LAGIMENGHITUNG = false;
					return false;
				}
				swarm.prepare();
				swarm.setMENGHITUNG(true);
				
				while (swarm.isMENGHITUNG() && LAGIMENGHITUNG) {
					swarm.runpredict();
				}
				
				// A type counts as matched on a residual below 1E-7 or when the solver reports
				// several solutions.
				if (swarm.getGlobalError()<1E-7 || swarm.getMultiSolution()>0) {
					_comment.add(nameseries[j]+" sequence detected!");
					_comment.add(j<9 ? template[j].replace("U", "U<sub>n</sub>") : template[j]);
					listDeret.add(j);
					
					// Each solution is shown as a line such as "a = 2,5" and also stored for
					// getUn.
					int variable = 0; while (variable<swarm.getVariableSize()) {
						String solv = swarm.getVariable(variable)+" = ";
							int size = swarm.getResultSize(variable);
							double []vx = swarm.getResultValue(variable);
							int k=0; while (k<size) {
								if (k>0) solv+=",";
								solv+=fdf.format(vx[k]);
								valueDeret.add(new TypeDeret(j, swarm.getVariable(variable), vx[k]));
								k++;
							}
							_comment.add(solv);
						
						variable++;
					}
					
				}
				
				littleUpdate();
		}
		
		// Finding no match still returns true; false is kept for input and solver errors.
		if (listDeret.size()==0) _comment.add("Unknown sequence!");
		
		LAGIMENGHITUNG = false;
	
		return true;
	}
	
	/**
	 * Builds p copies of x joined by "*", so ("a", 3) gives "a*a*a". A p of 0 gives "1".
	 */
	static String pangkat (String x, int p) {
		String pg = p==0 ? "1" : x;
		int i=2; while (i<=p) {pg+="*"+x; i++;}	
		return pg;
	}
	
}
