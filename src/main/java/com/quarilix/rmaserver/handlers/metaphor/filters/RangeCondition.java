/*
 * A two-sided interval Condition. accepts requires a value to pass both the lower and the upper
 * test, each strict or inclusive by its flag. intersects decides whether this interval can share a
 * value with another range or with a one-sided BoundCondition, and it returns false for any other
 * condition type.
 */
package com.quarilix.rmaserver.handlers.metaphor.filters;

public class RangeCondition implements Condition {
    private Comparable lowerBound;
    private Comparable upperBound;
    /**
     * These flags are public and mutable, so accepts and intersects read whatever they hold at
     * call time.
     */
    public boolean lowerInclusive;
    public boolean upperInclusive;

    /**
     * Creates a new range condition.
     *
     * @param lowerBound     lower bound of the interval
     * @param lowerInclusive true if lowerBound is really in the interval
     * @param upperBound     upper bound of the interval
     * @param upperInclusive true if upperBound is really in the interval
     */
    public RangeCondition(Comparable lowerBound,
                          boolean lowerInclusive,
                          Comparable upperBound,
                          boolean upperInclusive) {
        this.lowerBound = lowerBound;
        this.lowerInclusive = lowerInclusive;
        this.upperBound = upperBound;
        this.upperInclusive = upperInclusive;
    }

    public boolean accepts(Comparable value) {
        // Both tests call compareTo on a bound, so a null bound throws NullPointerException.
        // Example with [1,5): 5 fails the upper test because 5.compareTo(5) is 0 and the upper end
        // is exclusive.
        return satisfiesLower(value) && satisfiesUpper(value);
    }

    /**
     * @see com.quarilix.rmaserver.handlers.metaphor.filters.Condition#intersects(com.quarilix.rmaserver.handlers.metaphor.filters.Condition)
     */
    public boolean intersects(Condition condition) {
        boolean doesIntersect = false;
        if (condition instanceof RangeCondition) {
            RangeCondition range = (RangeCondition) condition;
            // Two intervals overlap when this upper end reaches the other's lower end and this
            // lower end does not pass the other's upper end, and equal ends count only when both
            // touching ends are inclusive. Example: [1,5] and [5,9] intersect, but [1,5) and [5,9]
            // do not.
            int intersect1 = upperBound.compareTo(range.lowerBound);
            if (upperInclusive && range.lowerInclusive) {
                doesIntersect = (intersect1 >= 0);
            }
            else {
                doesIntersect = (intersect1 > 0);
            }
            // The second test runs only after the first passed, so a false result from the first
            // stands.
            if (doesIntersect) {
                int intersect2 = lowerBound.compareTo(range.upperBound);
                if (lowerInclusive && range.upperInclusive) {
                    doesIntersect = (intersect2 <= 0);
                }
                else {
                    doesIntersect = (intersect2 < 0);
                }
            }
        }
        else if (condition instanceof BoundCondition) {
            BoundCondition wb = (BoundCondition) condition;
            boolean inclusive = wb.isInclusive();
            Comparable bound = wb.getBound();

            boolean containsLower = true;
            boolean containsUpper = true;

            // Only the range end facing the bound is tested, and the other flag stays true. An
            // upper BoundCondition accepts values at or above its bound, so the range's upper end
            // must reach it: [1,5] meets an inclusive bound of 5 but not an exclusive one.
            if (wb.isUpper()) {
                int dir = upperBound.compareTo(bound);
                if (upperInclusive && inclusive) {
                    containsUpper = (dir >= 0);
                }
                else {
                    containsUpper = (dir > 0);
                }
            }
            else {
                int dir = lowerBound.compareTo(bound);
                if (lowerInclusive && inclusive) {
                    containsLower = (dir <= 0);
                }
                else {
                    containsLower = (dir < 0);
                }
            }
            doesIntersect = containsUpper && containsLower;
        }
        return doesIntersect;
    }

    private boolean satisfiesLower(Comparable value) {
        // Passes when lowerBound is at or below the value, or strictly below when not inclusive.
        int direction = lowerBound.compareTo(value);
        if (lowerInclusive) {
            return direction <= 0;
        }
        else {
            return direction < 0;
        }
    }

    private boolean satisfiesUpper(Comparable value) {
        // Passes when upperBound is at or above the value, or strictly above when not inclusive.
        int direction = upperBound.compareTo(value);
        if (upperInclusive) {
            return direction >= 0;
        }
        else {
            return direction > 0;
        }
    }
}
