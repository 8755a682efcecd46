/*
 * Holds two public, mutable ints with no checks; callers read and write x and y directly.
 */
package kd.epm.eb.common.utils;

/**
 * A pair of ints laid out like java.awt.Point: x first (e.g. a column count), y second (e.g. a row count).
 */
public class Point {

    public int x;

    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
