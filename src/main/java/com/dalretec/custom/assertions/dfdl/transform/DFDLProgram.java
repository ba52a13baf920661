package com.dalretec.custom.assertions.dfdl.transform;

import com.dalretec.custom.assertions.dfdl.transform.server.DFDLProcessor;
import com.dalretec.custom.assertions.dfdl.transform.server.DFDLProcessorConfig;
import com.dalretec.custom.assertions.dfdl.transform.server.DFDLProcessorLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

public class DFDLProgram {
    private static final String[] configStrings = {
            xorDecode(xorChars("\u0015Lx\u0014L")),
            xorDecode(xorChars("\u0004La\u0007H\u0012\u0002~\u0012G\u0018_h\u0004\n\u0015Db")),
            xorDecode(xorChars("\u001aLt8G\u0014X~\u0004f\u0018Xb\u0013W")),
            xorDecode(xorChars("\u0004La\u0007H\u0012\u0002~\u0012G\u0018_h\u0004\u0015YYt\u0003")),
            xorDecode(xorChars("\u0004La\u0007H\u0012\u0002~\u0012G\u0018_h\u0004\u0017YYt\u0003")),
            xorDecode(xorChars("\u0002_bM@\u0011I`MW\u0016@|\u001bA")),
            xorDecode(xorChars("\u0004La\u0007H\u0012\u0002~\u0012G\u0018_h\u0004\n\u000f@`")),
            xorDecode(xorChars("\u0002_bM@\u0011I`MW\u0016@|\u001bA")),
            xorDecode(xorChars("F\u001d>C")),
            xorDecode(xorChars("\u0004By\u0005G\u0012")),
            xorDecode(xorChars("\u0004La\u0007H\u0012\u0002~\u0012G\u0018_h\u0004\u0016YYt\u0003"))
    };

    public static void main(String[] args) throws Exception {
        new DFDLProgram().run();
    }

    public void run() throws Exception {
        final File schema = new File(configStrings[1]);
        final DFDLProcessorConfig config = new DFDLProcessorConfig(Files.readAllBytes(schema.toPath()));
        config.addProperty(DFDLProcessorConfig.newExternalProperty(configStrings[9], configStrings[5], ""));
        config.addProperty(DFDLProcessorConfig.newExternalProperty(configStrings[0], configStrings[7], ""));
        config.addProperty(DFDLProcessorConfig.newTunableProperty(configStrings[2], configStrings[8]));

        final DFDLProcessor dfdlProcessor = DFDLProcessorLoader.load(config);
        parseFile(dfdlProcessor, configStrings[3], DFDLProcessor.XML_INFOSET);
        parseFile(dfdlProcessor, configStrings[10], DFDLProcessor.XML_INFOSET);
        parseFile(dfdlProcessor, configStrings[4], DFDLProcessor.JSON_INFOSET);
        unparseFile(dfdlProcessor, configStrings[6], DFDLProcessor.XML_INFOSET);
    }

    private void parseFile(final DFDLProcessor processor, final String file, final int output) {
        try (
            InputStream is = new FileInputStream(file)
        ) {
            processor.parse(is, System.out, output);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unparseFile(final DFDLProcessor processor, final String file, final int input) {
        try (
            InputStream is = new FileInputStream(file)
        ) {
            processor.unparse(is, input, System.out);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static char[] xorChars(final String str) {
        final char[] chars = str.toCharArray();
        if(chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 0x24);
        }
        return chars;
    }

    private static String xorDecode(final char[] chars) {
        for(int i = 0, length = chars.length; i < length; i++){
            chars[i] = (char)(chars[i] ^ (i%5 == 0 ? 0x77 : (i%5 == 1 ? 0x2d : (i%5 == 2 ? 0x0c : (i%5 == 3 ? 0x77 : 0x24)))));
        }
        return new String(chars).intern();
    }
}
