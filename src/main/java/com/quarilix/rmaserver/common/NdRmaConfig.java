package com.quarilix.rmaserver.common;

import com.quarilix.dynobj.NdAbstractDynObjConfigurationItem;

/**
 * <P>Description: Configuration item loaded by NdRmaConfigLoader. </P>
 */

public class NdRmaConfig extends NdAbstractDynObjConfigurationItem
{
}
