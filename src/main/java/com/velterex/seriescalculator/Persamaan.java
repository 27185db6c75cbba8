package com.velterex.seriescalculator;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses one equation string into a flat token list and evaluates it for given variable values.
 * Sign holds each token's kind and SignId its index into the matching table. Variables and
 * NumPangkat are static, so every instance parsed since the last ResetMain shares one variable
 * table.
 */
public class Persamaan {

    /**
     * A variable's position in this list is the position its value must take in the array passed
     * to calculate.
     */
    private static List<String> Variables = new ArrayList<>();
    /**
     * Runs parallel to Variables and holds the highest power found for each variable. Values only
     * grow until ResetMain.
     */
    private static List<Integer> NumPangkat = new ArrayList<>();
    private List<Double> Constants = new ArrayList<>();
    private List<String> Sign = new ArrayList<>();
    private List<Integer> SignId = new ArrayList<>();
    private int numEqual = 0;
    /**
     * The SignId of a "c" token indexes this array: 0 '+', 1 '-', 2 '*', 3 '/', 4 '=', 5 '%'.
     * calc, calculate and the power count all depend on this order. An implied product takes -1,
     * which calc skips, so its operands multiply as adjacent ones do: 6/2x is 6/(2x).
     */
    private char[] charOperator = new char[]{'+','-','*','/','=','%'};
    /**
     * The SignId of an "f" token indexes this array, and the function chain in calc follows the
     * same order.
     */
    private String[] mathFunc = new String[]{"SQRT","EXP","SIN","COS","TAN","ASIN","ACOS","ATAN","ABS","ROUND","FLOOR"};

    public Persamaan(String input){
        extract(input);
    }

    /**
     * Call this before parsing a new set of equations. Instances parsed earlier still hold
     * variable indexes into the old table.
     */
    public static void ResetMain(){
        if(Variables != null && Variables.size() > 0){Variables.clear();}
        Variables = new ArrayList<>();
        NumPangkat = new ArrayList<>();
    }

    /**
     * Evaluates tokens from s up to but not including e. Each term is kept as numerator a over
     * denominator b. Adjacent operands multiply into a or b, and '+' or '-' folds the term into
     * sum. For 6/2/3, a=6 and b=2; the second '/' folds a to 3 and resets b, then b=3, giving 1.
     * A '*' after '/' or '%' folds a the same way, so 6/2*3 gives 9. An empty range returns 0.
     */
    private double calc(double[] tmpVal, int s, int e){
        double a = 0.0;
        double b = 1.0;
        double sum = 0.0;           // sum of the finished terms
        boolean calcRes = true;     // true for multiplication, false for divide
        boolean aFirst = true;
        boolean Modulo = false;
        int MathFid = -1;
        for(int y = s; y< e; y++){
            if(Sign.get(y).equals("a") || Sign.get(y).equals("b")){          // if type is variable or constants
                if(calcRes){
                    if(aFirst){
                        a = Sign.get(y).equals("a") ? Constants.get(SignId.get(y)) : tmpVal[SignId.get(y)];
                        aFirst = false;
                    }else {
                        a = a * (Sign.get(y).equals("a") ? Constants.get(SignId.get(y)) : tmpVal[SignId.get(y)]);
                    }
                }else {
                    b = b * (Sign.get(y).equals("a") ? Constants.get(SignId.get(y)) : tmpVal[SignId.get(y)]);
                }
            }else {
                if(Sign.get(y).equals("f")){
                    MathFid = SignId.get(y);
                }else {
                    if(Sign.get(y).equals("c")){
                        if(SignId.get(y) == 0 || SignId.get(y) == 1){       // if type is (+) or (-)
                            // With '%' both sides are truncated to int, so 7.5%2 gives 1, and a
                            // divisor that truncates to 0 throws ArithmeticException. With '/', a
                            // zero divisor yields infinity or NaN.
                            sum += Modulo ? ((int) a % (int) b) : (a / b);
                            aFirst = true;
                            calcRes = true;
                            Modulo = false;
                            b = 1;
                            a = 0;
                            // A minus starts the next term at -1 so its operands multiply into a
                            // negative: 2-3 becomes 2 + (-1*3).
                            if(SignId.get(y) == 1){a = -1;aFirst = false;}
                        }else if(SignId.get(y) == 2 || SignId.get(y) == 3 || SignId.get(y) == 5){     // if type is (*), (/) or (%)
                            if(calcRes){
                                calcRes = false;
                            }else {
                                a = Modulo ? ((int) a % (int) b) : (a / b);
                                b = 1;
                                Modulo = false;
                            }
                            if(SignId.get(y) == 2){calcRes = true;}
                            if(SignId.get(y) == 5){Modulo = true;}
                        }
                    }else if(Sign.get(y).equals("d")){      // if type is bracket
                        int s2 = y+1;                       // start index 2
                        int e2 = 0;                         // end index 2
                        for(int z = s2; z< e; z++){         // retrieving indexes
                            // Matching brackets carry the same depth id and nested ones carry
                            // higher ids, so the first equal id after y is the partner.
                            if(Sign.get(z).equals("d") && SignId.get(y) == SignId.get(z)){
                                e2 = z;break;
                            }
                        }
                        // Without a partner the bracket is skipped and its contents are evaluated
                        // inline within this range.
                        if(e2 == 0){e2 = s2;}               // no matching closing bracket
                        if(s2 < e2){                        // iterating sign in between the indexes
                            double tmpCalc = calc(tmpVal,s2,e2);
                            // A function token applies only to the bracket group that directly
                            // follows it.
                            if(MathFid >= 0){
                                // perform math function if found
                                tmpCalc = MathFid == 0 ? Math.sqrt(tmpCalc) :
                                          MathFid == 1 ? Math.exp(tmpCalc) :
                                          MathFid == 2 ? Math.sin(tmpCalc) :
                                          MathFid == 3 ? Math.cos(tmpCalc) :
                                          MathFid == 4 ? Math.tan(tmpCalc) :
                                          MathFid == 5 ? Math.asin(tmpCalc) :
                                          MathFid == 6 ? Math.acos(tmpCalc) :
                                          MathFid == 7 ? Math.atan(tmpCalc) :
                                          MathFid == 8 ? Math.abs(tmpCalc) :
                                          MathFid == 9 ? Math.round(tmpCalc) :
                                          MathFid == 10 ? Math.floor(tmpCalc) : tmpCalc;
                                MathFid = -1;       // reset after use
                            }
                            if(calcRes){
                                if(aFirst){a = tmpCalc;aFirst = false;}
                                else {a *= tmpCalc;}
                            }else {
                                b *= tmpCalc;
                            }
                            // The loop increment then steps past the closing bracket.
                            y = e2;                 // continue after the closing bracket
                        }
                    }
                }
            }
        }
        return sum + (Modulo ? ((int) a % (int) b) : (a / b));  // return result
    }

    /* Function to extract equation
     * sign = (a) Konstants , (b) Variables , (c) Symbol (operator) , (d) bracket , and (f) math function
     * Example, 2+3-4=x => a,c,a,c,a,c,b */

    private void extract(String input){
        // Empty input leaves no tokens, and calculate then returns 0.
        if(input.isEmpty()){return;}
        // The terminator forces a type change after the last real character, so the final token is
        // flushed.
        String strInput = input +";";// add terminator
        String tmpStr = "";
        int tp = 0;             // type of previous char
        int sp = -1;            // previous operator index
        int d = 0;              // bracket depth
        numEqual = 0;
        for(int z=0;z<strInput.length(); z++){
            int tn = 1;     // numeric
            int sn = 2;     // variable or math function
            int on = 3;     // operator
            int sbr = 4;    // bracket
            int t;
            int s = sp;     // saving previous sp
            if(MainSudut.isDouble("" + strInput.charAt(z)) || strInput.charAt(z) == '.'){
                t = tn;
            }else {
                t = sn;     // by default is a variable
                for(int a=0; a< charOperator.length; a++){
                    if(strInput.charAt(z) == charOperator[a]){
                        if(a==4){numEqual = numEqual + 1;}
                        s = a;t = on;
                    }
                }
                if(t == sn){
                    // brackets and terminator
                    if(strInput.charAt(z) == '(' || strInput.charAt(z) == ')'){t = sbr;}
                    else if(strInput.charAt(z) == ';'){t = 5;}
                }
            }
            if(tp==sn && t==tn){t=sn;}              // digits after a letter stay part of the variable name
            // A character of the same type extends the pending token. Brackets never merge, so
            // each one is its own token.
            if(tp == t && tp!=sbr){
                if(tp == on && t == on){            // consecutive operators
                    // A '-' right after another operator emits that operator plus a constant -1
                    // and makes the pending operator an implied product, so 3/-x parses as
                    // 3 / -1 x. Any other second operator replaces the first.
                    if (s == 1) {
                        Sign.add("c");
                        SignId.add(sp);
                        Constants.add(MainSudut.isDouble("-1",0));
                        Sign.add("a");
                        SignId.add(Constants.size() - 1);
                        s = -1;
                    }
                    tmpStr = "";
                }
                sp = s;
            }else {
                if (tp != 0) {
                    if (tp == tn) {                                    // save contants
                        Constants.add(MainSudut.isDouble(tmpStr,0));
                        Sign.add("a");
                        SignId.add(Constants.size() - 1);
                    } else if (tp == sn) {                             // save variable or math function
                        // This inserts an implicit multiplication, so 2x becomes 2, implied
                        // product, x.
                        if(Sign.size() > 0 && !Sign.get(Sign.size()-1).equals("c")){
                            Sign.add("c");
                            SignId.add(-1);
                        }
                        boolean verify = false;
                        for(int ax = 0; ax< mathFunc.length; ax++){
                            // Function names match case-insensitively and variable names
                            // case-sensitively. A name equal to a function becomes a function
                            // token.
                            if(tmpStr.toUpperCase().equals(mathFunc[ax])){
                                verify = true;
                                Sign.add("f");
                                SignId.add(ax);
                                break;
                            }
                        }
                        if(!verify){
                            for (int t2 = 0; t2 < Variables.size(); t2++) {             // retrieve variable index
                                if (tmpStr.equals(Variables.get(t2))) {
                                    verify = true;
                                    Sign.add("b");
                                    SignId.add(t2);
                                    break;
                                }
                            }
                        }
                        if (!verify) {                                   // if not found in variable list, add new variabel
                            Variables.add(tmpStr);
                            NumPangkat.add(1);
                            Sign.add("b");
                            SignId.add(Variables.size() - 1);          // retrieve variable index
                        }
                    } else if (tp == on) {                              // if symbol
                        Sign.add("c");
                        SignId.add(sp);
                    } else if(tp == sbr){                               // if bracket
                        Sign.add("d");
                        // A bracket token is flushed one character late, so charAt(z-1) is the
                        // bracket itself. An opening bracket takes the depth before the increment
                        // and a closing one the depth after the decrement, so in ((x)) the ids are
                        // 0,1,1,0.
                        if(strInput.charAt(z-1) == ')'){d = d-1;}
                        SignId.add(d);
                        if(strInput.charAt(z-1) == '('){d = d+1;}
                    }
                } else if (t == on && s==1) {                               // in case first input is (-)
                    Constants.add(MainSudut.isDouble("-1",0));
                    Sign.add("a");
                    SignId.add(Constants.size() - 1);
                    s = 2;
                }
                tmpStr = "";
                sp = s;
            }
            tmpStr += strInput.charAt(z);
            tp = t;
        }

        // get pangkat
        for(int f = 0; f< NumPangkat.size(); f++){
            int pcounter = 1;
            int highest = 1;
            for(int t = 0; t<Sign.size(); t++){
                if(t>1){
                    if(Sign.get(t-1).equals("c") && SignId.get(t-1) == 2){
                        if(Sign.get(t-2).equals("b") && SignId.get(t-2) == f && Sign.get(t).equals("b") && SignId.get(t) == f){
                            pcounter++;
                            continue;
                        }
                    }
                }
                if(Sign.get(t).equals("c") && (SignId.get(t) == 0 || SignId.get(t) == 1 || SignId.get(t) == 4)){      // + - =
                    highest = highest < pcounter ? pcounter : highest;
                    pcounter = 1;
                }
            }
            highest = highest < pcounter ? pcounter : highest;
            if(highest > NumPangkat.get(f)){
                NumPangkat.set(f,highest);
            }
        }
    }


    /**
     * Returns 0 when no variables are known.
     */
    public static int getMaxPangkat(){
        int maxP = 0;
        for(int a = 0; a< NumPangkat.size(); a++){
            if(a==0){maxP = NumPangkat.get(a);}
            else if(NumPangkat.get(a) > maxP){maxP = NumPangkat.get(a);}
        }
        return maxP;
    }

    public static int getNumPangkat(int in){
        return NumPangkat.get(in);
    }

    public static int getNumUnknown(){
        return Variables.size();
    }

    public static String getVariable(int in){
        return Variables.get(in);
    }

    /**
     * tmpVal is indexed by variable index and must hold at least getNumUnknown() values. The
     * equation is split at each '=', and the result is the mean absolute difference of every later
     * side from the first. For x+1=3 this gives 0 at x=2 and 2 at x=0. Without '=' the result is
     * always 0.
     */
    public double calculate(double[] tmpVal){
        int currentEqual = 0;
        int si = 0;     //start index
        int ei = 0;     //end index
        double result;
        double base = 0;
        double sum = 0;
        while(true){
            boolean s = true;
            if(currentEqual == numEqual){
                ei = Sign.size();s = false;
            }else {
                s = false;
                for(int y = si+1; y< Sign.size(); y++){
                    if(Sign.get(y).equals("c") && SignId.get(y) == 4){
                        ei = y;s = true;break;
                    }
                }
            }
            result = calc(tmpVal,si,ei);
            if(currentEqual == 0){base = result;}
            else {sum += Math.abs(result-base);}
            if(s){si = ei+1;}
            currentEqual +=1;
            if(currentEqual > numEqual){break;}
        }
        sum = sum / (numEqual == 0 ? 1 : numEqual);
        return sum;
    }
}
