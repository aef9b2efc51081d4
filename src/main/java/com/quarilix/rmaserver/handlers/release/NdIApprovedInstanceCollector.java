/*
 * Callback contract for approved-instance collection: preCollect receives an item before
 * collection, collect a deleted instance with its approved instance, each with location and
 * version info.
 */
package com.quarilix.rmaserver.handlers.release;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;

import java.util.Hashtable;

public interface NdIApprovedInstanceCollector {
	public void preCollect(NdPromItem item, String location, Hashtable instanceVersionInfo) throws NdRomException;
	public void collect(NdPromItem deletedInstance, NdPromItem approvedInstance, String location, Hashtable instanceVersionInfo) throws NdRomException;
}
