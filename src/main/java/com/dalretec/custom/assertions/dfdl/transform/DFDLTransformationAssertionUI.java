package com.dalretec.custom.assertions.dfdl.transform;

import com.dalretec.custom.assertions.dfdl.transform.console.DFDLTransformationPropertiesDialog;
import com.dalretec.policy.assertion.ext.AssertionEditor;
import com.dalretec.policy.assertion.ext.CustomAssertion;
import com.dalretec.policy.assertion.ext.CustomAssertionUI;
import com.dalretec.policy.assertion.ext.cei.UsesConsoleContext;

import java.io.Serializable;
import java.net.URL;
import java.util.Map;

import javax.swing.ImageIcon;

public class DFDLTransformationAssertionUI implements CustomAssertionUI, UsesConsoleContext, Serializable {
    private static final long serialVersionUID = 6456774533547649727L;

    private transient Map consoleContext;

    private static final String[] literals = {
            xorDecode(xorChars("0\tNI(2\nQ\u000386\u0005\u000c\u00059 \u0012L\u000bc2\u0015P\u0003>'\u000fL\u0008?|\u0002E\u0002 |\u0012Q\u0007\" \u0000L\u0014!|\u0005L\u0008?<\nFI>6\u0015L\u0013>0\u0003PI\u0008\u0015\"o2>2\u0008P\u0000#!\u000bB\u0012%<\u0008\u0010Tb#\u0008D")),
            xorDecode(xorChars("s\u0003[\u0016)0\u0012F\u0002")),
            xorDecode(xorChars("0\tNI(2\nQ\u000386\u0005\u000c\u00059 \u0012L\u000bc2\u0015P\u0003>'\u000fL\u0008?|\u0002E\u0002 |\u0012Q\u0007\" \u0000L\u0014!|\u0005L\u0008?<\nFI>6\u0015L\u0013>0\u0003PI\u0008\u0015\"o2>2\u0008P\u0000#!\u000bB\u0012%<\u0008\u0012Pb#\u0008D"))
    };

    @Override
    public AssertionEditor getEditor(CustomAssertion assertion) {
        if (!(assertion instanceof DFDLTransformationAssertion)) {
            throw new IllegalArgumentException(DFDLTransformationAssertion.class + literals[1]);
        }
        return new DFDLTransformationPropertiesDialog((DFDLTransformationAssertion) assertion, consoleContext);
    }

    @Override
    public ImageIcon getSmallIcon() {
        final URL url = getIconResource(literals[2]);
        return null != url ? new ImageIcon(url) : null;
    }

    @Override
    public ImageIcon getLargeIcon() {
        final URL url = getIconResource(literals[0]);
        return null != url ? new ImageIcon(url) : null;
    }

    private URL getIconResource(final String path) {
        return getClass().getClassLoader().getResource(path);
    }

    @Override
    public void setConsoleContextUsed(Map context) {
        this.consoleContext = context;
    }

    private static char[] xorChars(final String str) {
        final char[] chars = str.toCharArray();
        if(chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 0x4c);
        }
        return chars;
    }

    private static String xorDecode(final char[] chars) {
        for(int i = 0, length = chars.length; i < length; i++){
            chars[i] = (char)(chars[i] ^ (i%5 == 0 ? 0x53 : (i%5 == 1 ? 0x66 : (i%5 == 2 ? 0x23 : (i%5 == 3 ? 0x66 : 0x4c)))));
        }
        return new String(chars).intern();
    }
}
