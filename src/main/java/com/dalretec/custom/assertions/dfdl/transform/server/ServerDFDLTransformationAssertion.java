package com.dalretec.custom.assertions.dfdl.transform.server;

import com.google.common.util.concurrent.UncheckedExecutionException;
import com.dalretec.custom.assertions.dfdl.transform.DFDLTransformationAssertion;
import com.dalretec.custom.assertions.dfdl.transform.exceptions.DFDLOperationException;
import com.dalretec.custom.assertions.dfdl.transform.exceptions.DFDLRuntimeException;
import com.dalretec.policy.assertion.ext.CustomAssertion;
import com.dalretec.policy.assertion.ext.CustomAssertionStatus;
import com.dalretec.policy.assertion.ext.ServiceInvocation;
import com.dalretec.policy.assertion.ext.message.CustomContentType;
import com.dalretec.policy.assertion.ext.message.CustomMessage;
import com.dalretec.policy.assertion.ext.message.CustomMessageAccessException;
import com.dalretec.policy.assertion.ext.message.CustomPolicyContext;
import com.dalretec.policy.variable.ContextVariablesUtils;
import com.dalretec.policy.variable.NoSuchVariableException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerDFDLTransformationAssertion extends ServiceInvocation {

    private static final Logger logger = Logger.getLogger(ServerDFDLTransformationAssertion.class.getName());

    private static final String[] messages =
            new String[]{
                    decodeString(toObfuscatedChars("x}[V\rLIpyHOHph\rYImu_\u0006\u001b")),
                    decodeString(toObfuscatedChars("x}[V\rXZk{\rYImu_\u0006\u001b")),
                    decodeString(toObfuscatedChars("iUzb]YXk\u007fI\u001c\u007fY^a\u001c^mhBN\u0001?")),
                    decodeString(toObfuscatedChars("yCo\u007fNH^{:L\u001c\u001el:LOHzhYUTq:OIO?}BH\u001b:i")),
                    decodeString(toObfuscatedChars("hSz:^SNmyH\u001cVzi^]\\z:DO\u001brs^ORq}\rSI?\u007f@LOf")),
                    decodeString(toObfuscatedChars("iUzb]YXk\u007fI\u001c^mhBN\u001bvt\rHSz:iz\u007fS:YNZqiKSIr{YUTq \r")),
                    decodeString(toObfuscatedChars("x}[V\rLIpyHOHph\rYImu_\u0006\u001b")),
                    decodeString(toObfuscatedChars("x}[V\rHI~t^ZTmwLHRpt\rYImu_\u0006\u001b"))
            };

    private boolean hasVariableOutputType;

    @Override
    public CustomAssertionStatus checkRequest(CustomPolicyContext applicationContext) {

        if (!checkAssertionType(customAssertion)) {
            return CustomAssertionStatus.FAILED;
        }

        DFDLTransformationAssertion assertion = (DFDLTransformationAssertion) customAssertion;

        try {
            transform(assertion, applicationContext);
        } catch (NoSuchVariableException | CustomMessageAccessException | DFDLOperationException ex) {
            auditWarn(messages[7] + ex.getMessage());
            logger.log(Level.FINE, ex, () -> messages[1] + ex.getMessage());

            return CustomAssertionStatus.FALSIFIED;
        } catch (UncheckedExecutionException | DFDLRuntimeException | IOException e) {
            auditWarn(messages[6] + e.getMessage());
            logger.log(Level.FINE, e, () -> messages[0] + e.getMessage());
            return CustomAssertionStatus.FAILED;
        } catch (Exception e) {
            auditWarn(messages[5] + e.getMessage());
            logger.log(Level.FINE, e, () -> messages[2] + e.getMessage());
            return CustomAssertionStatus.FAILED;
        }

        return CustomAssertionStatus.NONE;
    }

    private void transform(DFDLTransformationAssertion assertion, CustomPolicyContext context) throws CustomMessageAccessException, NoSuchVariableException, IOException, DFDLOperationException {
        CustomMessage inputMessage = context.getMessage(assertion.getSourceVar());

        if (inputMessage == null || inputMessage.getInputStream() == null) {
            throw new NoSuchVariableException(assertion.getSourceVar(), messages[4]);
        }

        CustomMessage outputMessage = context.getMessage(assertion.getOutputVar());

        CustomContentType type = resolveOutputContentType(assertion, context);

        DFDLProcessorFactory factory = DFDLProcessorFactory.getInstance();
        DFDLProcessor processor = factory.get(assertion.getProcessorName(), context);

        if (assertion.getOperation() == DFDLTransformationAssertion.Operation.UNPARSE) {
            unparseMessage(processor, inputMessage, outputMessage,type);
            return;
        }
        parseMessage(processor, inputMessage, outputMessage, type);
    }


    private void parseMessage(DFDLProcessor processor, CustomMessage inputMessage, CustomMessage outputMessage, CustomContentType type) throws CustomMessageAccessException, DFDLOperationException {
        int outputContentType = type.isJson() ?
                DFDLProcessor.JSON_INFOSET :
                DFDLProcessor.XML_INFOSET ;

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        processor.parse(inputMessage.getInputStream(),output,outputContentType);
        outputMessage.setInputStream(new ByteArrayInputStream(output.toByteArray()));
        outputMessage.setContentType(type);
    }

    private void unparseMessage(DFDLProcessor processor, CustomMessage inputMessage, CustomMessage outputMessage, CustomContentType type) throws CustomMessageAccessException, DFDLOperationException {
        int inputContentType = inputMessage
                .getContentType()
                .isJson() ?
                DFDLProcessor.JSON_INFOSET :
                DFDLProcessor.XML_INFOSET;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        processor.unparse(inputMessage.getInputStream(), inputContentType, output);
        outputMessage.setInputStream(new ByteArrayInputStream(output.toByteArray()));
        outputMessage.setContentType(type);
    }

    private CustomContentType resolveOutputContentType(DFDLTransformationAssertion assertion, CustomPolicyContext context) throws IOException {
        String typeStr = assertion.getOutputContentType();
        if(hasVariableOutputType){
            typeStr = context.expandVariable(assertion.getOutputContentType());
        }

        CustomContentType type = context.createContentType(typeStr);
        if(type != null){
            return type;
        }

        if (assertion.getOperation() == DFDLTransformationAssertion.Operation.UNPARSE) {
            return context.createContentType(DFDLTransformationAssertion.OutputContentType.OCTET_STREAM.getType());
        } else {
            return context.createContentType(DFDLTransformationAssertion.OutputContentType.XML.getType());
        }
    }

    private boolean checkAssertionType(CustomAssertion customAssertion) {

        if (customAssertion instanceof DFDLTransformationAssertion) {
            return true;
        }
        auditWarn(String.format(messages[3], DFDLTransformationAssertion.class.getSimpleName(), customAssertion.getClass().getSimpleName()));
        return false;
    }

    @Override
    public boolean loadsMessagePartsIntoMemory() {
        return false;
    }

    @Override
    public void setCustomAssertion(CustomAssertion customAssertion) {
        super.setCustomAssertion(customAssertion);

        if(customAssertion instanceof DFDLTransformationAssertion){
            DFDLTransformationAssertion assertion = (DFDLTransformationAssertion) customAssertion;
            hasVariableOutputType = ContextVariablesUtils.getReferencedNames(assertion.getOutputContentType()).length > 0;
        }
    }


    private static char[] toObfuscatedChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2d;
        }

        return chars;
    }

    // XOR each character with a repeating five-key sequence
    private static String decodeString(char[] value) {
        for (int i = 0; i < value.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 45;
                    break;
            }

            value[i] = (char) (value[i] ^ key);
        }

        return (new String(value)).intern();
    }
}
