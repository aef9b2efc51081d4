/*
 * Base for metaphor option categories. Its constructor copies the delegate's property prefix, and
 * each subclass supplies its own metaphor key.
 */
package com.quarilix.rmad;

import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.template.metaphor.NdMetaphorOptionNames;

/**
 *
 * Abstract definition for an RMA Metaphor options.
 *
 */

public  abstract class NdRMADMetaphorOptions extends NdRMAConfigDefinition implements NdMetaphorOptionNames {


	public NdRMADMetaphorOptions (NdRMADefinition delegate, NdRMADMetaphorOptions defaults, NdConfigDefaultsContext context) {
		super (delegate, defaults) ;
		if (delegate != null) {
			setPropertyPrefix (delegate.getPropertyPrefix()) ;
		}
		setDefaultsContext (context) ;
	}


	/**
	 * Each concrete subclass must return its own key.
	 */
	public abstract String getMetaphorKey () ;


	public static final String NAME_FIELD_SUFFIX = ".show.name.field" ;

}
