/*
 * Binds DFDLProcessorCustomExtensionInterface to a new DFDLProcessorBindingHelper by passing both
 * to the CustomExtensionInterfaceBinding superclass constructor.
 */
package com.dalretec.custom.assertions.dfdl.transform.server;

import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorCustomExtensionInterface;
import com.dalretec.policy.assertion.ext.cei.CustomExtensionInterfaceBinding;

public class DFDLProcessorCustomExtensionInterfaceBinding extends CustomExtensionInterfaceBinding
{
    public DFDLProcessorCustomExtensionInterfaceBinding() {
        super(DFDLProcessorCustomExtensionInterface.class,
                new DFDLProcessorBindingHelper());
    }

}
