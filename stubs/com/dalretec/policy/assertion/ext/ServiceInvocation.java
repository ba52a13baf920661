/* Stand-in for the policy gateway SDK type of this name (the host SDK cannot be had here): the members this plug-in uses. */
package com.dalretec.policy.assertion.ext;

import com.dalretec.policy.assertion.ext.message.CustomPolicyContext;

import java.util.ArrayList;
import java.util.List;

public abstract class ServiceInvocation {
    protected CustomAssertion customAssertion;
    private final List<String> audits = new ArrayList<>();

    public void setCustomAssertion(CustomAssertion customAssertion) {
        this.customAssertion = customAssertion;
    }

    public abstract CustomAssertionStatus checkRequest(CustomPolicyContext context);

    protected void auditWarn(String message) {
        audits.add(message);
    }

    /** The audits recorded so far, for the host. */
    public List<String> getAudits() {
        return audits;
    }

    public boolean loadsMessagePartsIntoMemory() {
        return true;
    }
}
