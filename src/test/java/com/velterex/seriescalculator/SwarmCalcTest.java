package com.velterex.seriescalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** SwarmCalc as ExstractDeret, the series finder, calls it. */
public class SwarmCalcTest {
    private final ExstractDeret deret = new ExstractDeret();
    private final List<String> comments = new ArrayList<>();

    private boolean scan(String series, String index, int mode) {
        deret.setDeret(series, index, mode);
        comments.clear();
        return deret.setDeret(comments);
    }

    @Test
    public void findsTheKindAndItsParameters() {
        assertTrue(scan("2,5,8,11", "", -1));
        assertEquals(Arrays.asList("Arithmetic sequence detected!", "U<sub>n</sub>=a+(n-1)b", "a = 2", "b = 3"),
                comments.subList(0, 4));
        assertEquals(14, deret.getUn(5, 0), 1E-9);
        assertEquals(40, deret.getSn(5, 0), 1E-9);
    }

    @Test
    public void indexTextGivesTheTermPositions() {
        assertTrue(scan("3,5,9", "1,2,4", 0));
        assertEquals(Arrays.asList("a = 3", "b = 2"), comments.subList(2, 4));
    }

    /** Each kind here takes its own way through the '^' and '!' rewrites or the Fibonacci check. */
    @Test
    public void everyWayOfPowersAndFactorialsIsSolved() {
        // An integer power of an unknown becomes a product.
        assertTrue(scan("3,6,12,24", "", -1));
        assertTrue(comments.containsAll(Arrays.asList("Geometric sequence detected!", "a = 3", "r = 2")));
        // A constant base with an unknown exponent.
        assertTrue(scan("1,4,9,16", "", -1));
        assertEquals(Arrays.asList("Power sequence detected!", "U<sub>n</sub>=n^a", "a = 2"), comments);
        // Constant factorials.
        assertTrue(scan("2,2,1.3333333333,0.6666666667", "", -1));
        assertEquals(Arrays.asList("Taylor sequence detected!", "U<sub>n</sub>=a^n/(n!)", "a = 2"), comments);
        // A factorial of an unknown, worked out for each particle from the integer part.
        assertTrue(scan("1,2,6,24,120", "", -1));
        assertEquals("Factorial sequence detected!", comments.get(0));
        assertEquals(720, deret.getUn(6, 8), 1E-9);
        // A power whose base and exponent both hold unknowns.
        assertTrue(scan("3,6,12,24", "", 3));
        assertEquals("Another Geometric sequence detected!", comments.get(0));
        assertEquals(48, deret.getUn(5, 3), 1E-6);
        assertTrue(scan("1,1,2,3,5,8", "", -1));
        assertEquals("Fibonacci sequence detected!", comments.get(0));
        // The first value is term 1.
        assertEquals(8, deret.getUn(6, 9), 1E-9);
        assertEquals(20, deret.getSn(6, 9), 1E-9);
    }

    /** Persamaan's rules that the templates rest on; the error is 0 where both sides agree. */
    @Test
    public void equationsKeepLeftToRightOrderAndFloorDown() {
        assertEquals(0, new Persamaan("9=6/2*3").calculate(new double[0]), 1E-9);
        assertEquals(0, new Persamaan("-3=FLOOR(-2.5)").calculate(new double[0]), 1E-9);
    }

    @Test
    public void emptyAndUnknownSeries() {
        assertFalse(scan("", "", -1));
        assertEquals(Arrays.asList("Empty series"), comments);
        long start = System.nanoTime();
        assertTrue(scan("1,5,2,8,3", "", -1));
        assertEquals(Arrays.asList("Unknown sequence!"), comments);
        assertTrue(System.nanoTime() - start < 10_000_000_000L);
    }
}
