package com.velterex.seriescalculator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Particle swarm search for the unknowns of ';'-separated equations, each evaluated through
 * Persamaan. Every particle keeps its best place and is drawn toward it and toward the swarm's
 * best. Persamaan reads neither '^' nor '!', so parsing rewrites them first; a power or factorial
 * whose operands hold unknowns becomes a derived variable ("_0", "_1", ...) that each particle
 * works out from its own values.
 */
public class SwarmCalc {

    private static final double SOLVED = 1E-7;
    /** Steps in a row without the swarm's best error dropping by 1% before the search gives up. */
    private static final int STALL = 300;
    private static final int PARTICLES = 40;

    private final Random random = new Random(7);
    private final List<Persamaan> equations = new ArrayList<>();
    private final List<Derived> derived = new ArrayList<>();
    /** Persamaan's variable index of each unknown that the swarm searches for. */
    private final List<Integer> unknowns = new ArrayList<>();
    private final List<double[]> solutions = new ArrayList<>();
    private String errorMessage = "";
    private boolean JUSTONEANSWER = false;
    private boolean MENGHITUNG = false;
    private int numVariables;
    private double[] slots = new double[0];
    private double range;
    private double[][] position, velocity, best;
    private double[] bestError;
    private int leader;
    private double globalError = Double.POSITIVE_INFINITY;
    private double mark;
    private int stall;

    /** A power or factorial whose operands hold unknowns. */
    private static class Derived {
        int slot;
        Persamaan[] operand, exponent;

        double value(double[] values) {
            double x = evaluate(operand, values);
            return exponent == null ? ExstractDeret.factorial((int) x) : Math.pow(x, evaluate(exponent, values));
        }
    }

    public void setJUSTONEANSWER(boolean stat) {JUSTONEANSWER = stat;}

    public void setMENGHITUNG(boolean stat) {MENGHITUNG = stat;}

    public boolean isMENGHITUNG() {return MENGHITUNG;}

    public String getErrorMessage() {return errorMessage;}

    public int getVariableSize() {return unknowns.size();}

    public String getVariable(int v) {return Persamaan.getVariable(unknowns.get(v));}

    public double getGlobalError() {return globalError;}

    public int getMultiSolution() {return solutions.size();}

    public int getResultSize(int v) {return solutions.size();}

    public double[] getResultValue(int v) {
        double[] values = new double[solutions.size()];
        for (int s = 0; s < values.length; s++) {values[s] = solutions.get(s)[v];}
        return values;
    }

    public void parsing(String text) {
        Persamaan.ResetMain();
        equations.clear();
        derived.clear();
        unknowns.clear();
        errorMessage = "";
        range = 10;
        for (String equation : text.split(";")) {
            if (equation.trim().isEmpty()) {continue;}
            // Registers the unknowns in the order they are written.
            new Persamaan(equation.replace('^', '*').replace("!", ""));
            for (String number : equation.split("[^0-9.]+")) {
                range = Math.max(range, Math.abs(MainSudut.isDouble(number, 0)));
            }
            equations.add(new Persamaan(expand(equation)));
        }
        if (equations.isEmpty()) {errorMessage = "Empty series"; return;}
        numVariables = Persamaan.getNumUnknown();
        for (int v = 0; v < numVariables; v++) {
            if (!Persamaan.getVariable(v).startsWith("_")) {unknowns.add(v);}
        }
    }

    /** Rewrites each '^' and '!' of an equation, left to right, into what Persamaan reads. */
    private String expand(String s) {
        for (int i = 0; i < s.length(); i++) {
            char op = s.charAt(i);
            if (op != '^' && op != '!') {continue;}
            int from = operandStart(s, i);
            int to = op == '!' ? i + 1 : operandEnd(s, i + 1);
            String left = s.substring(from, i);
            String done;
            if (op == '^') {
                done = power(left, s.substring(i + 1, to));
            } else if (constant(left)) {
                done = number(ExstractDeret.factorial((int) evaluate(left)));
            } else {
                done = derive(left, null);
            }
            s = s.substring(0, from) + done + s.substring(to);
            i = from + done.length() - 1;
        }
        return s;
    }

    private String power(String base, String exponent) {
        double b = constant(base) ? evaluate(base) : Double.NaN;
        if (constant(exponent)) {
            double p = evaluate(exponent);
            if (constant(base)) {return number(Math.pow(b, p));}
            if (p == Math.rint(p)) {
                // An integer power becomes a product, so Persamaan's power count sees the degree.
                String product = "(" + ExstractDeret.pangkat(base, (int) Math.abs(p)) + ")";
                return p < 0 ? "(1/" + product + ")" : product;
            }
        } else if (b > 0) {
            return "EXP(" + exponent + "*" + number(Math.log(b)) + ")";
        }
        return derive(base, exponent);
    }

    private String derive(String operand, String exponent) {
        Derived d = new Derived();
        d.operand = sides(operand);
        d.exponent = exponent == null ? null : sides(exponent);
        String name = "_" + derived.size();
        new Persamaan(name);
        d.slot = Persamaan.getNumUnknown() - 1;
        derived.add(d);
        return name;
    }

    private static Persamaan[] sides(String expression) {
        return new Persamaan[]{new Persamaan("0=" + expression), new Persamaan("1=" + expression)};
    }

    /**
     * Persamaan gives only the distance of a side from the first one, so an expression's value
     * is recovered from its distances to 0 and to 1.
     */
    private static double evaluate(Persamaan[] sides, double[] values) {
        double zero = sides[0].calculate(values), one = sides[1].calculate(values);
        return zero >= 1 ? (one < zero ? zero : -zero) : (zero * zero - one * one + 1) / 2;
    }

    private static double evaluate(String constant) {return evaluate(sides(constant), new double[0]);}

    private static boolean constant(String expression) {return expression.matches("[0-9.+\\-*/()%]*");}

    private static String number(double x) {
        return Double.isFinite(x) ? BigDecimal.valueOf(x).toPlainString() : "(" + (Double.isNaN(x) ? 0 : Math.signum(x)) + "/0)";
    }

    /** Start of the operand that ends before index end: a bracket group, a name or a number. */
    private static int operandStart(String s, int end) {
        int i = end;
        if (i > 0 && s.charAt(i - 1) == ')') {
            for (int depth = 0; i > 0; ) {
                char c = s.charAt(--i);
                depth += c == ')' ? 1 : c == '(' ? -1 : 0;
                if (depth == 0) {break;}
            }
            return i;
        }
        while (i > 0 && word(s.charAt(i - 1))) {i--;}
        return i;
    }

    /** End, exclusive, of the operand that starts at index start. */
    private static int operandEnd(String s, int start) {
        int i = start;
        if (i < s.length() && s.charAt(i) == '(') {
            for (int depth = 0; i < s.length(); ) {
                char c = s.charAt(i++);
                depth += c == '(' ? 1 : c == ')' ? -1 : 0;
                if (depth == 0) {break;}
            }
            return i;
        }
        while (i < s.length() && word(s.charAt(i))) {i++;}
        return i;
    }

    private static boolean word(char c) {return Character.isLetterOrDigit(c) || c == '.' || c == '_';}

    /** Sum of every equation's error at one place of the unknowns; NaN counts as infinite. */
    private double error(double[] place) {
        // Every slot is written below, so one array serves every call.
        if (slots.length != numVariables) {slots = new double[numVariables];}
        for (int k = 0; k < place.length; k++) {slots[unknowns.get(k)] = place[k];}
        for (Derived d : derived) {slots[d.slot] = d.value(slots);}
        double sum = 0;
        for (Persamaan equation : equations) {sum += equation.calculate(slots);}
        return Double.isNaN(sum) ? Double.POSITIVE_INFINITY : sum;
    }

    public void prepare() {
        solutions.clear();
        globalError = Double.POSITIVE_INFINITY;
        scatter();
        mark = bestError[leader];
        stall = 0;
    }

    /**
     * Spreads the particles over the range that the equations' numbers call for, at magnitudes
     * from 1 up to the largest number, so that small and large answers are both reached.
     */
    private void scatter() {
        int n = unknowns.size();
        position = new double[PARTICLES][n];
        velocity = new double[PARTICLES][n];
        best = new double[PARTICLES][];
        bestError = new double[PARTICLES];
        leader = 0;
        for (int i = 0; i < PARTICLES; i++) {
            for (int k = 0; k < n; k++) {
                position[i][k] = (2 * random.nextDouble() - 1) * Math.pow(range, random.nextDouble());
            }
            best[i] = position[i].clone();
            bestError[i] = error(position[i]);
            if (bestError[i] < bestError[leader]) {leader = i;}
        }
        globalError = Math.min(globalError, bestError[leader]);
    }

    /** One step of the swarm. */
    public void runpredict() {
        for (int i = 0; i < PARTICLES; i++) {
            for (int k = 0; k < position[i].length; k++) {
                velocity[i][k] = 0.7298 * velocity[i][k]
                        + 1.4962 * random.nextDouble() * (best[i][k] - position[i][k])
                        + 1.4962 * random.nextDouble() * (best[leader][k] - position[i][k]);
                velocity[i][k] = MainSudut.setRange(-range, range, velocity[i][k]);
                position[i][k] += velocity[i][k];
            }
            double e = error(position[i]);
            if (e < bestError[i]) {
                bestError[i] = e;
                best[i] = position[i].clone();
                if (e < bestError[leader]) {leader = i;}
            }
        }
        globalError = Math.min(globalError, bestError[leader]);
        if (bestError[leader] < SOLVED) {
            double[] found = new double[best[leader].length];
            for (int k = 0; k < found.length; k++) {found[k] = MainSudut.tryRound(best[leader][k], 6, 7);}
            if (isNew(found)) {solutions.add(found); stall = 0;}
            if (JUSTONEANSWER || solutions.size() >= Persamaan.getMaxPangkat()) {MENGHITUNG = false; return;}
            // Looks for a further solution from a fresh spread.
            scatter();
        } else if (bestError[leader] < mark * 0.99) {
            mark = bestError[leader];
            stall = 0;
        }
        if (++stall > STALL) {MENGHITUNG = false;}
    }

    private boolean isNew(double[] found) {
        for (double[] solution : solutions) {
            boolean same = true;
            for (int k = 0; k < found.length; k++) {same &= Math.abs(solution[k] - found[k]) < 1E-6;}
            if (same) {return false;}
        }
        return true;
    }
}
