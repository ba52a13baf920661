package com.dalretec.custom.assertions.dfdl.transform.server;

import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorConfigEntity;
import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorConfigEntitySerializer;
import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorProperty;
import com.dalretec.custom.assertions.dfdl.transform.exceptions.DFDLInitializationException;

import java.io.ByteArrayInputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.List;

import org.apache.daffodil.api.DFDL;
import org.apache.daffodil.japi.ValidationMode;
import org.apache.daffodil.japi.WithDiagnostics;

import scala.collection.immutable.HashMap;
import scala.collection.immutable.Map;

public final class DFDLProcessorLoader {

    private static final String[] strings =
            new String[]{
                    decodeString(toObfuscatedChars("<\u0012F")),
                    decodeString(toObfuscatedChars("%\u0015Lvt2\u0000Ip~\u001e\u001bDz")),
                    decodeString(toObfuscatedChars("\u0006\u001aA}|6TTp0?\u001bA{0'\u001cE?T\u00150l?`!\u001bCzc \u001bR%0")),
                    decodeString(toObfuscatedChars("\u0006\u001aA}|6TTp0?\u001bA{0'\u001cE?T\u00150l?`!\u001bCzc \u001bR?\u007f5TTwus\u0011Nky'\r\u001a?")),
                    decodeString(toObfuscatedChars("\u00172dS0#\u0006O|u \u0007Om07\u001dAx~<\u0007Tvs TEmb<\u0006\u0000v~s")),
                    decodeString(toObfuscatedChars("%\u0015Lvt2\u0000Ip~\u001e\u001bDz"))
            };

    private DFDLProcessorLoader() {
    }

    public static DFDLProcessor load(DFDLProcessorConfig config) throws DFDLInitializationException {
        try (ReadableByteChannel stream = Channels.newChannel(new ByteArrayInputStream(config.getPrecompiledSchema()))) {
            org.apache.daffodil.compiler.Compiler compiler = new org.apache.daffodil.compiler.Compiler(false);
            DFDL.DataProcessor processor = compiler.reload(stream);
            org.apache.daffodil.japi.DataProcessor dfdlProcessor = new org.apache.daffodil.japi.DataProcessor((org.apache.daffodil.processors.DataProcessor) processor);
            checkDiagnostics(dfdlProcessor);
            processor.setExternalVariables(collectPropertiesOfType(config.getProperties(), DFDLProcessorProperty.EXTERNAL_PROPERTY));
            checkDiagnostics(dfdlProcessor);
            processor.setTunables(collectPropertiesOfType(config.getProperties(), DFDLProcessorProperty.TUNABLE_PROPERTY));
            checkDiagnostics(dfdlProcessor);
            dfdlProcessor.setValidationMode(ValidationMode.Limited);

            return new DFDLProcessor(dfdlProcessor);
        } catch (Exception ex) {
            throw new DFDLInitializationException(strings[2] + ex.getMessage(), ex);
        }
    }

    public static DFDLProcessor load (byte[] entityAsBytes, byte[] precompiledSchema) throws DFDLInitializationException {
        try (ReadableByteChannel stream = Channels.newChannel(new ByteArrayInputStream(precompiledSchema))) {
            org.apache.daffodil.compiler.Compiler compiler = new org.apache.daffodil.compiler.Compiler(false);
            DFDL.DataProcessor processor = compiler.reload(stream);
            org.apache.daffodil.japi.DataProcessor dfdlProcessor = new org.apache.daffodil.japi.DataProcessor((org.apache.daffodil.processors.DataProcessor) processor);
            checkDiagnostics(dfdlProcessor);
            DFDLProcessorConfigEntity entity = DFDLProcessorConfigEntitySerializer.getInstance().deserialize(entityAsBytes);
            processor.setExternalVariables(collectPropertiesSkippingName(entity.getAdvancedProperties(), DFDLProcessorProperty.EXTERNAL_PROPERTY));
            checkDiagnostics(dfdlProcessor);
            processor.setTunables(collectPropertiesSkippingName(entity.getAdvancedProperties(), DFDLProcessorProperty.TUNABLE_PROPERTY));
            checkDiagnostics(dfdlProcessor);
            dfdlProcessor.setValidationMode(getValidationMode(entity.getAdvancedProperties()));
            return new DFDLProcessor(dfdlProcessor);
        }catch(Exception ex){
            throw new DFDLInitializationException(strings[3]+ex.getMessage(),ex);
        }
    }

    private static ValidationMode getValidationMode(List<DFDLProcessorProperty> advancedProperties) {
        ValidationMode ret = ValidationMode.Limited;
        if(advancedProperties != null){
            for(DFDLProcessorProperty property :  advancedProperties){
                if(DFDLProcessorProperty.TUNABLE_PROPERTY == property.getType() && strings[1].equals(property.getName())){
                    String mode = property.getValue();
                    if(strings[0].equalsIgnoreCase(mode)  ) {
                        ret = ValidationMode.Off;
                    }
                    break;
                }
            }
        }

        return ret;
    }

    private static void checkDiagnostics(WithDiagnostics processor) throws DFDLInitializationException {
        if (processor.isError()) {
            throw new DFDLInitializationException(strings[4] + processor.getClass().getSimpleName(), processor.getDiagnostics());
        }
    }

    private static Map<String, String> collectPropertiesOfType(List<DFDLProcessorProperty> properties, int type) {
        Map<String, String> converted = new HashMap<>();

        for (DFDLProcessorProperty prop : properties) {
            if (prop.getType() == type) {
                converted = converted.updated(prop.getFQName(), prop.getValue());
            }
        }

        return converted;
    }

    private static Map<String , String> collectPropertiesSkippingName(List<DFDLProcessorProperty>properties, int type){
        Map<String,String> converted = new HashMap<>();
        if(properties != null) {
            for (DFDLProcessorProperty property : properties) {
                if (property.getType() == type) {
                    if (!strings[5].equals(property.getName())) {
                        converted = converted.updated(property.getFQName(), property.getValue());
                    }
                }
            }
        }
        return converted;
    }

    private static char[] toObfuscatedChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x10;
        }

        return chars;
    }

    // XOR each character with a repeating five-key sequence
    private static String decodeString(char[] value) {
        for (int i = 0; i < value.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 16;
                    break;
            }

            value[i] = (char) (value[i] ^ key);
        }

        return (new String(value)).intern();
    }
}
