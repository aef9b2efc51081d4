/*
 * Static lookups over a component descriptor's contributions for function factory descriptors. The
 * public getFunctionFactories variants and the BKM and BTL shortcuts all go through
 * collectContributions with kind factory and type function. They differ only in the required
 * interface name, where null means no interface filter. findFunctionFactory instead matches by id
 * alone.
 */
package com.quarilix.rmaserver.server.java.dmp.functions;

import com.fico.dmp.component.descriptor.ComponentDescriptor;
import com.fico.dmp.component.descriptor.DescriptorElement;
import com.fico.dmp.component.descriptor.FunctionFactoryDescriptor;
import com.fico.dmp.functions.BindingFunction;
import com.fico.dmp.functions.BusinessKnowledgeModel;

import java.util.ArrayList;
import java.util.List;

public class NdFunctionFactorySupport {

    /**
     * Two names come from class literals and two are plain strings; all are matched against each
     * factory's interface list.
     */
    public static final String BusinessKnowledgeModelInterfaceName = BusinessKnowledgeModel.class.getName();
    public static final String BusinessTermProviderInterfaceName = "com.fico.dmp.functions.BusinessTermProvider";
    public static final String BindingFunctionInterfaceName = BindingFunction.class.getName();
    public static final String BoxcaringFunctionInterfaceName = "com.fico.dmp.functions.DMPBoxcaringFunction";

    /**
     * Private, so the class is used only through its static methods.
     */
    private NdFunctionFactorySupport() {
        super();
    }

    /**
     * Keeps contributions whose kind equals kind and whose type equals type unless type is null.
     * For FunctionFactoryDescriptor contributions only, it also requires interfaceName in their
     * interfaces unless interfaceName is null; other descriptor classes skip that test. Example:
     * for the BusinessKnowledgeModel name, a factory/function contribution listing only
     * BindingFunction is dropped.
     */
    private static List<DescriptorElement> collectContributions(
        ComponentDescriptor cd,
        String kind,
        String type,
        String interfaceName)
    {
        List<DescriptorElement> contributions = cd.getContributions();
        List<DescriptorElement> result = new ArrayList<DescriptorElement>(contributions.size());
        for (DescriptorElement contribution : contributions) {
            if (kind.equals(contribution.getKind())) {
                DescriptorElement filterResult = contribution;
                if (type != null && !type.equals(contribution.getType())) filterResult = null;
                if (filterResult != null && contribution instanceof FunctionFactoryDescriptor && interfaceName != null
                    && !((FunctionFactoryDescriptor)contribution).getInterfaces().contains(interfaceName))
                {
                    filterResult = null;
                }

                if (filterResult != null) result.add(filterResult);
            }
        }
        return result;
    }

    private static FunctionFactoryDescriptor[] getFunctionFactoriesByInterface(
        ComponentDescriptor cd,
        String interfaceName)
    {
        List<DescriptorElement> factories = collectContributions(
            cd,
            "factory",
            "function",
            interfaceName);
        // The array is sized to the filtered list, so a kept contribution that is not a
        // FunctionFactoryDescriptor leaves a null slot at its index.
        FunctionFactoryDescriptor[] result = new FunctionFactoryDescriptor[factories.size()];
        for (int i = 0; i < factories.size(); i++) {
            if (factories.get(i) instanceof FunctionFactoryDescriptor) {
                result[i] = (FunctionFactoryDescriptor)factories.get(i);
            }
        }
        return result;
    }

    /**
     * Returns the first FunctionFactoryDescriptor with this id, whatever its kind or type, or null
     * if none matches.
     */
    public static FunctionFactoryDescriptor findFunctionFactory(ComponentDescriptor cd, String factoryId) {
        List<DescriptorElement> contributions = cd.getContributions();
        for (DescriptorElement contribution : contributions) {
            if (contribution instanceof FunctionFactoryDescriptor && factoryId.equals(((FunctionFactoryDescriptor)contribution)
                .getId()))
            {
                return (FunctionFactoryDescriptor)contribution;
            }
        }
        return null;
    }

    public static FunctionFactoryDescriptor[] getFunctionFactories(ComponentDescriptor cd, String interfaceName) {
        return getFunctionFactoriesByInterface(cd, interfaceName);
    }

    public static FunctionFactoryDescriptor[] getFunctionFactories(ComponentDescriptor cd) {
        return getFunctionFactories(cd, null);
    }

    public static FunctionFactoryDescriptor[] getBKMFunctionFactories(ComponentDescriptor cd) {
        return getFunctionFactories(cd, BusinessKnowledgeModelInterfaceName);
    }

    public static FunctionFactoryDescriptor[] getBTLFunctionFactories(ComponentDescriptor cd) {
        return getFunctionFactories(cd, BusinessTermProviderInterfaceName);
    }
}
