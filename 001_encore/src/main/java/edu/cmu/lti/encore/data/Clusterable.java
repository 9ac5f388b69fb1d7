/*
 * Base for items that can be clustered; clID starts at DensityClusterer.UNCLASSIFIED.
 */
package edu.cmu.lti.encore.data;

import edu.cmu.lti.encore.weps.DensityClusterer;

public class Clusterable {
	public Integer clID;
	
	public Clusterable(){
		clID = DensityClusterer.UNCLASSIFIED;
	}
}
