package com.dalretec.custom.assertions.dfdl.transform.console;

import com.dalretec.custom.assertions.dfdl.transform.common.ResourceUtil;
import com.dalretec.policy.assertion.ext.action.CustomTaskActionUI;
import com.dalretec.policy.assertion.ext.cei.UsesConsoleContext;

import java.awt.Frame;
import java.io.Serializable;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JDialog;

/**
 * This serves as the custom task action for DFDL.
 *
 */
public class DFDLProcessorTaskActionUI implements CustomTaskActionUI, UsesConsoleContext, Serializable {

    private static final long serialVersionUID = -6418362520759180491L;

    private static final String ACTION_NAME = xorDecode(toXorChars("sHD9\"[\tn\u001e\u0001r\tz**]LY+*LZ"));

    private static final String KEY_PREFIX = xorDecode(toXorChars("ZON4kN[E; MZE*kJHY3k"));

    private static final String DESCRIPTION = xorDecode(toXorChars("\u007fMN+i\u001eLN11M\tK6!\u001e[O5*HLYx1VL\n\u001c\u0003ze\n(7QJO+6Q[Yx*X\t^0 \u001eNK, IHS"));

    private static final String[] lookupTable = {
            xorDecode(toXorChars("]FGw!_EX=1[J\u0005;0M]E5j_ZY=7J@E66\u0011ML<)\u0011]X9+MOE*(\u0011JE66QEOw7[ZE-7]LYw\u0001xmf\u00087QJO+6Q[~96U\u0018\u001cv5PN")),
            xorDecode(toXorChars("ZON4kN[E; MZE*kJHY3kZLY;7WY^1*P")),
            xorDecode(toXorChars("ZON4kN[E; MZE*kJHY3kPHG=")),
    };

    /**
     * This returns the name of the custom task action.
     * <p/>
     *
     * @return The name
     */
    @Override
    public String getName() {
        return ResourceUtil.getGuiResourceBundle().getString(lookupTable[2]);
    }

    /**
     * This returns the description of the custom task action.
     * <p/>
     *
     * @return The description
     */
    @Override
    public String getDescription() {
        return ResourceUtil.getGuiResourceBundle().getString(lookupTable[1]);
    }

    /**
     * This returns the icon of the custom task action.
     * <p/>
     *
     * @return The icon
     */
    @Override
    public ImageIcon getIcon() {
        return new ImageIcon(this.getClass().getClassLoader().getResource(lookupTable[0]));
    }

    /**
     * This returns the Dialog for the custom task action.
     * <p/>
     *
     * @return The Dialog displayed by this action
     */
    @Override
    public JDialog getDialog(Frame owner) {
        return new DFDLProcessorManagerDialog(owner, consoleContext);
    }

    private transient Map consoleContext;

    @Override
    public void setConsoleContextUsed(Map consoleContext) {
        this.consoleContext = consoleContext;
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 69);
        }
        return chars;
    }

    private static String xorDecode(char[] xorEncodedChars) {
        char[] xorKeyChars = xorEncodedChars;
        char[] xorDecodedChars = new char[xorEncodedChars.length];
        int xorDecodedCharsLen = xorDecodedChars.length;
        for (int i = 0; i < xorDecodedCharsLen; i++) {
            int xorKeyChar;
            switch (i % 5) {
                case 0:
                    xorKeyChar = 62;
                    break;
                case 1:
                    xorKeyChar = 41;
                    break;
                case 2:
                    xorKeyChar = 42;
                    break;
                case 3:
                    xorKeyChar = 88;
                    break;
                default:
                    xorKeyChar = 69;
                    break;
            }
            int xorEncodedChar = (int) xorKeyChars[i];
            xorDecodedChars[i] = (char) (xorEncodedChar ^ xorKeyChar);
        }
        String xorDecodedString = new String(xorDecodedChars);
        return xorDecodedString.intern();
    }
}
