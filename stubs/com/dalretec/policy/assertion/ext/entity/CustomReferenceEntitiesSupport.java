/* Stand-in for the policy gateway SDK type of this name (the host SDK cannot be had here): the members this plug-in uses. */
package com.dalretec.policy.assertion.ext.entity;

import java.io.Serializable;

public class CustomReferenceEntitiesSupport implements Serializable {
    private static final long serialVersionUID = 1L;
}
