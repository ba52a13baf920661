/* Stand-in for the policy gateway SDK type of this name (the host SDK cannot be had here): the members this plug-in uses. */
package com.dalretec.policy.assertion.ext;

import java.io.Serializable;

public interface CustomAssertion extends Serializable {
    String getName();
}
