package com.dalretec.custom.assertions.dfdl.transform;

import com.dalretec.policy.assertion.ext.entity.CustomEntitySerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("ALL")
public class DFDLProcessorConfigEntitySerializer implements CustomEntitySerializer<DFDLProcessorConfigEntity> {
    private static final Logger LOGGER = Logger.getLogger(DFDLProcessorConfigEntitySerializer.class.getName());

    private static final DFDLProcessorConfigEntitySerializer INSTANCE = new DFDLProcessorConfigEntitySerializer();
    private static final long serialVersionUID = -684979447075467710L;

    private static final String[] logMessages = {xorDecode(toXorChars("wCT}RG\rAp\u001eFHFzLKLYvDG\rAw[\u0002is[r\u0002]Gp]G^FpL\u0002H[kWVT")),
                                                 xorDecode(toXorChars("lB\u0015[xfa\u0015oLMNPlMM_\u0015zPVDAf\u001eFLA~\u001eVB\u0015{[QHGv_NDOz")),
                                                 xorDecode(toXorChars("wCT}RG\rAp\u001eQHGv_NDOz\u001eVEP?zdiy?NPBVzMQBG?[LY\\kG")),
                                                 xorDecode(toXorChars("lB\u0015[xfa\u0015oLMNPlMM_\u0015zPVDAf\u001eVB\u0015l[PDTsWXH"))};
    private DFDLProcessorConfigEntitySerializer() {}

    public static DFDLProcessorConfigEntitySerializer getInstance() {
        return INSTANCE;
    }

    @Override
    public byte[] serialize(DFDLProcessorConfigEntity entity) {
        if (entity == null) {
            LOGGER.log(Level.WARNING, logMessages[3]);
            return new byte[0];
        }
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(buffer)) {
            out.writeObject(entity);
            return buffer.toByteArray();
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, logMessages[2], e);
        }
        return new byte[0];
    }

    @Override
    public DFDLProcessorConfigEntity deserialize(byte[] data) {
        if (data == null) {
            LOGGER.log(Level.WARNING, logMessages[1]);
            return null;
        }

        final ByteArrayInputStream input = new ByteArrayInputStream(data);
        try (ObjectInputStream in = new ObjectInputStream(input) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!isPermittedClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in serialized entity");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class in serialized entity");
            }
        }) {
            return (DFDLProcessorConfigEntity) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            LOGGER.log(Level.SEVERE, logMessages[0], e);
            return null;
        }
    }

    private static boolean isPermittedClass(String className) {
        String name = className;
        int dims = 0;
        while (name.startsWith("[")) {
            name = name.substring(1);
            dims++;
        }
        if (dims > 0) {
            if (name.startsWith("L") && name.endsWith(";")) {
                name = name.substring(1, name.length() - 1);
            } else {
                return name.length() == 1;
            }
        }
        if (name.startsWith("java.lang.")) {
            return name.indexOf('.', "java.lang.".length()) < 0;
        }
        return name.startsWith("java.util.")
                || name.startsWith("com.dalretec.policy.assertion.ext.")
                || name.startsWith(DFDLProcessorConfigEntitySerializer.class.getPackage().getName() + ".");
    }

    //<editor-fold desc="String obfuscation">
    static private char[] toXorChars(String s) {
        char[] result = s.toCharArray();
        if (result.length < 2) {
            result[0] = (char)(result[0] ^ (char)62);
        }
        return result;
    }

    // XORs each character with a five-entry key that repeats by position
    static private String xorDecode(char[] chars) {
        char[] xorchars = chars;
        for (int idx=0; idx<xorchars.length; idx++) {
            int key;
            switch (idx % 5) {
                case 0: key = 34; break;
                case 1: key = 45; break;
                case 2: key = 53; break;
                case 3: key = 31; break;
                default: key = 62; break;
            }
            xorchars[idx] = (char)(xorchars[idx] ^ key);
        }
        return new String(xorchars).intern();
    }
    //</editor-fold>
}
