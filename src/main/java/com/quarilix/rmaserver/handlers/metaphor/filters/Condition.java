package com.quarilix.rmaserver.handlers.metaphor.filters;

/*
* Conditions are passed to Filters
* They can be tested for intersection with
* other conditions and can be tested against a value, if prudent.
*/
public interface Condition {
	/**
	 * The value must be comparable with the condition's bound or bounds.
	 */
	public boolean accepts(Comparable value);
	/**
	 * Must be symmetric, since BoundCondition delegates to the other condition's intersects.
	 */
	public boolean intersects(Condition condition);	
}
