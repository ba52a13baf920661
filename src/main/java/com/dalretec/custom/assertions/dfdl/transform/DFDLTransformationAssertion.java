/*
 * Holds the settings of one DFDL transformation step: the named processor, whether to parse or
 * unparse, the message variable read from, the one written to, and the content type set on the
 * output. DFDLTransformationPropertiesDialog reads them through the getters when it opens and
 * writes them back through the setters on OK. Until they are set, the source is "request", the
 * output is "response", the content type is "text/xml" and the operation is PARSE, while the
 * processor name stays null.
 */
package com.dalretec.custom.assertions.dfdl.transform;

import com.dalretec.policy.assertion.ext.CustomAssertion;

/**
 * The DFDL Transformation assertion: parses the source message into an infoset, or unparses an infoset
 * back into data, with the named DFDL processor, and writes the result to the output message.
 */
public class DFDLTransformationAssertion implements CustomAssertion {
    private static final long serialVersionUID = 3527398237411937462L;

    /**
     * The dialog lists these in its combo box in declaration order, so PARSE is offered first.
     */
    public enum Operation { PARSE, UNPARSE }

    public enum OutputContentType {
        XML("text/xml"),
        JSON("application/json"),
        OCTET_STREAM("application/octet-stream");

        private final String type;

        OutputContentType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    private String processorName;
    private String sourceVar = "request";
    private String outputVar = "response";
    /**
     * Kept as a string rather than an OutputContentType because the dialog's content-type box is
     * editable and may save a type that no constant holds.
     */
    private String outputContentType = OutputContentType.XML.getType();
    private Operation operation = Operation.PARSE;

    @Override
    public String getName() {
        return "DFDL Transformation";
    }

    public String getProcessorName() {
        return processorName;
    }

    public void setProcessorName(String processorName) {
        this.processorName = processorName;
    }

    public String getSourceVar() {
        return sourceVar;
    }

    public void setSourceVar(String sourceVar) {
        this.sourceVar = sourceVar;
    }

    public String getOutputVar() {
        return outputVar;
    }

    public void setOutputVar(String outputVar) {
        this.outputVar = outputVar;
    }

    public String getOutputContentType() {
        return outputContentType;
    }

    public void setOutputContentType(String outputContentType) {
        this.outputContentType = outputContentType;
    }

    public Operation getOperation() {
        return operation;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }
}
