/*
 * A one-sided Condition built from a single Comparable bound and two flags. accepts compares the
 * bound with a value, and intersects handles other bounds itself and hands any other Condition
 * type back to that condition's own intersects.
 */
package com.quarilix.rmaserver.handlers.metaphor.filters;

/*
* @see Condition
*/
public class BoundCondition implements Condition {
	private Comparable bound;
	private boolean inclusive;
	private boolean upper;

	
	public BoundCondition(Comparable bound, boolean inclusive, boolean upper) {
		this.bound = bound;
		this.inclusive = inclusive;
		this.upper = upper;
	}
	
	/*
	 * @see Condition#accepts(Comparable)
	 */
	public boolean accepts(Comparable value) {
		boolean accepts = false;
		int direction = 0;
		try {
			// Any exception from compareTo, for example from a value of an incompatible type,
			// rejects the value instead of propagating.
			direction = bound.compareTo(value);
		} catch(Exception e) {
			return false;
		}
		if(isUpper()) {
			// With upper set, values at or above the bound pass; otherwise values at or below it
			// pass, and inclusive admits equality. Example: bound 10, upper, exclusive:
			// 10.compareTo(12) is negative, so 12 passes, while 10 gives 0 and fails.
			accepts = (isInclusive()) ?  (direction <= 0) : (direction < 0);
		} else {
			accepts = (isInclusive()) ?  (direction >= 0) : (direction > 0);
		}
		return accepts;
	}

	/*
	 * @see Condition#intersects(Condition)
	 */
	public boolean intersects(Condition condition) {
		
		if(condition instanceof BoundCondition) {
 			// Bounds in the same direction always intersect; opposite bounds intersect when
 			// each accepts the other's value.
 			BoundCondition other = (BoundCondition)condition;
 			if(other.isUpper() == isUpper()) {
 				return true;
 			}
 			return accepts(other.getBound()) && other.accepts(getBound());
		} else {
			// A null argument fails the instanceof test and throws NullPointerException here.
			return condition.intersects(this);
		}		
	}

	public boolean isUpper() {
		return upper;
	}
	
	public boolean isInclusive() {
		return inclusive;
	}
	
	public Comparable getBound() {
		return bound;
	}

}
