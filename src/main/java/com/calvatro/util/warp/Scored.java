/*
 * Pairs any value with a double score, readable either as a field or through getScore.
 */
package com.calvatro.util.warp;

/**
 * A value with its score.
 */
public class Scored<T> {

    public final T value;

    public final double score;

    public Scored(T value, double score) {
        this.value = value;
        this.score = score;
    }

    public double getScore() {
        return score;
    }
}
