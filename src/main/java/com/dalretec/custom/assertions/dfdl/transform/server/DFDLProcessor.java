package com.dalretec.custom.assertions.dfdl.transform.server;

import com.dalretec.custom.assertions.dfdl.transform.exceptions.DFDLOperationException;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;

import org.apache.daffodil.japi.DataProcessor;
import org.apache.daffodil.japi.WithDiagnostics;
import org.apache.daffodil.japi.infoset.InfosetInputter;
import org.apache.daffodil.japi.infoset.InfosetOutputter;
import org.apache.daffodil.japi.infoset.JsonInfosetInputter;
import org.apache.daffodil.japi.infoset.JsonInfosetOutputter;
import org.apache.daffodil.japi.infoset.W3CDOMInfosetInputter;
import org.apache.daffodil.japi.infoset.W3CDOMInfosetOutputter;
import org.apache.daffodil.japi.infoset.XMLTextInfosetInputter;
import org.apache.daffodil.japi.infoset.XMLTextInfosetOutputter;
import org.apache.daffodil.japi.io.InputSourceDataInputStream;
import org.w3c.dom.Document;

/**
 * Represents a configured instance of the DFDL Processor.
 *
 */
public class DFDLProcessor {
    public static final int XML_INFOSET = 1;
    public static final int JSON_INFOSET = 2;
    private final DataProcessor dataProcessor;
    private static final String errorPrefix = xorToString(xorChars("\u0013L\u0016HV8z7v\u0017#c=jV1k;h\u00133*;jV"));
    /**
     * DFDLProcessor contructor.
     *
     * @param dp DataProcessor to wrap.
     */
    public DFDLProcessor(DataProcessor dp) {
        dataProcessor = dp;
    }

    /**
     * Parse the data fed in through the {@link InputStream} and return a {@link Document} containing the XML Infoset.
     *
     * @param is the stream containing the input data.
     * @return an XML Infoset as a {@link Document}.
     * @throws DFDLOperationException in the case of parsing errors.
     */
    public Document parseToXmlInfoset(InputStream is) throws DFDLOperationException {
        W3CDOMInfosetOutputter outputter = new W3CDOMInfosetOutputter();
        checkDiagnostics(dataProcessor.parse(new InputSourceDataInputStream(is), outputter));
        return outputter.getResult();
    }


    /**
     * Parse the data fed in through the {@link InputStream} and stream the resulting format into
     * the provided {@link OutputStream}.
     *
     * @param is           the input {@link InputStream} containing the data to parse.
     * @param os           the {@link OutputStream} where the output representation will be written.
     * @param outputFormat an integer value representing the type of output format to use.
     * @throws DFDLOperationException in the case of parsing errors.
     */
    public void parse(InputStream is, OutputStream os, int outputFormat) throws DFDLOperationException {
        InfosetOutputter outputter =
                (outputFormat==JSON_INFOSET)?
                        new JsonInfosetOutputter(os, true): new XMLTextInfosetOutputter(os, true);
        checkDiagnostics(dataProcessor.parse(new InputSourceDataInputStream(is), outputter));
    }

    /**
     * Transform data based on the provided input format ({@link InputStream}) into the representation
     * expected by the current {@link #dataProcessor} and output as the stream into the provided
     * {@link OutputStream}.
     *
     * @param inputStream   the input {@link InputStream} containing the data to transform.
     * @param inputFormat   an integer value representing the type of input format to use.
     * @param outputChannel the target {@link OutputStream} where output data will be streamed to.
     * @throws DFDLOperationException in the case of errors.
     */
    public void unparse(InputStream inputStream, int inputFormat, OutputStream outputChannel) throws DFDLOperationException {
        InfosetInputter inputter =
                (inputFormat == JSON_INFOSET)?
                        new JsonInfosetInputter(inputStream): new XMLTextInfosetInputter(inputStream);
        checkDiagnostics(dataProcessor.unparse(inputter, Channels.newChannel(outputChannel)));
    }

    /**
     * Transform the data provided in the form of XML into the representation
     * expected by the current {@link #dataProcessor} and output as the stream into the provided
     * {@link OutputStream}.
     *
     * @param xmlSource     the XML source {@link Document}.
     * @param outputChannel the target {@link OutputStream} where output data will be streamed to.
     * @throws DFDLOperationException in the case of errors.
     */
    public void unparseFromXmlInfoset(Document xmlSource, OutputStream outputChannel) throws DFDLOperationException {
        checkDiagnostics(dataProcessor.unparse(new W3CDOMInfosetInputter(xmlSource), Channels.newChannel(outputChannel)));
    }

    // See if the operation resulted in error and throw a populated DFDLOperationException in that case
    private void checkDiagnostics(WithDiagnostics withDiagnostics) throws DFDLOperationException {
        if (withDiagnostics.isError()) {
            throw new DFDLOperationException(errorPrefix + withDiagnostics.getClass().getSimpleName(), withDiagnostics.getDiagnostics());
        }
    }

    private static char[] xorChars(final String s) {
        final char[] cA = s.toCharArray();
        if (cA.length < 2) cA[0]^=118;  // short strings get an extra xor on the first char
        return cA;
    }

    private static String xorToString(final char[] cA) {
        for (int i = 0, cAl = cA.length; i < cAl; i++) {
            final int L = i % 5;
            cA[i] ^= (L == 0)?0x57
                    :(L==1)?0xA
                    :(L==2)?0x52
                    :(L==3)?4
                    :118;
        }
        return new String(cA).intern();
    }
}
