/*
 * Exercises the server-side assertion through Host.Gateway against a temporary store that holds
 * the processor "records". It covers parsing to XML or JSON, unparsing back to data, the statuses
 * for bad input and bad configuration, a cache refresh when the store changes, and passing
 * external variables and tunables. run feeds one message in, captures what the gateway prints and
 * checks the status and audits. A new gateway is built before each test and closed after it.
 */
package com.dalretec.custom.assertions.dfdl.transform.server;

import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorConfigEntity;
import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorConfigEntitySerializer;
import com.dalretec.custom.assertions.dfdl.transform.DFDLProcessorCustomExtensionInterface;
import com.dalretec.custom.assertions.dfdl.transform.DFDLTransformationAssertion;
import com.dalretec.custom.assertions.dfdl.transform.DFDLTransformationAssertion.Operation;
import com.dalretec.custom.assertions.dfdl.transform.common.DFDLUtils;
import com.dalretec.policy.assertion.ext.CustomAssertionStatus;
import com.dalretec.policy.assertion.ext.cei.CustomExtensionInterfaceFinder;
import com.dalretec.policy.standin.FileKeyValueStore;
import com.dalretec.policy.standin.Host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.dalretec.custom.assertions.dfdl.transform.TestSupport.entity;
import static com.dalretec.custom.assertions.dfdl.transform.TestSupport.external;
import static com.dalretec.custom.assertions.dfdl.transform.TestSupport.saveProcessor;
import static com.dalretec.custom.assertions.dfdl.transform.TestSupport.schema;
import static com.dalretec.custom.assertions.dfdl.transform.TestSupport.tunable;
import static com.dalretec.policy.assertion.ext.CustomAssertionStatus.FAILED;
import static com.dalretec.policy.assertion.ext.CustomAssertionStatus.FALSIFIED;
import static com.dalretec.policy.assertion.ext.CustomAssertionStatus.NONE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Parsing, unparsing and failures on the gateway, run through the server assertion as the host stand-in joins it. */
class GatewayTest {
    /**
     * An infoset with empty source and batch and one record, erin and 42, which unparses to
     * "erin,42\n".
     */
    private static final String XML = "<ex:records xmlns:ex=\"urn:dfdl:sample\"><source/><batch/>"
            + "<record><name>erin</name><amount>42</amount></record></ex:records>";

    @TempDir
    Path dir;
    private FileKeyValueStore store;
    private Host.Gateway gateway;

    @BeforeEach
    void loadModule() throws Exception {
        store = new FileKeyValueStore(dir.resolve("kvstore.properties").toFile());
        saveProcessor(store, "records", true);
        gateway = new Host.Gateway(store);
    }

    @AfterEach
    void unloadModule() throws Exception {
        gateway.close();
    }

    private String run(DFDLTransformationAssertion assertion, String input, String type, CustomAssertionStatus expected) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The PrintStream flushes on each line and uses UTF-8, matching the decode on the next
        // line.
        CustomAssertionStatus status = gateway.run(assertion, input.getBytes(StandardCharsets.UTF_8), type, new PrintStream(out, true, "UTF-8"));
        String printed = out.toString("UTF-8");
        assertEquals(expected, status, printed);
        // Audit lines must appear exactly when the status is not NONE: a FALSIFIED run must print
        // "audit: ", and a NONE run must not.
        assertEquals(expected != NONE, printed.contains("audit: "), printed);
        return printed;
    }

    /**
     * The source variable is left at its default, so the message passed to run is the one
     * transformed.
     */
    private static DFDLTransformationAssertion assertion(String processor, Operation operation, String outputType) {
        DFDLTransformationAssertion assertion = new DFDLTransformationAssertion();
        assertion.setProcessorName(processor);
        assertion.setOperation(operation);
        assertion.setOutputContentType(outputType);
        return assertion;
    }

    @Test
    void parsesDataIntoXmlOrJsonInfoset() throws Exception {
        String xml = run(assertion("records", Operation.PARSE, "text/xml"), "alice,10\n", "text/plain", NONE);
        assertTrue(xml.contains("message response (text/xml):") && xml.contains("<name>alice</name>"), xml);

        System.setProperty("dfdl.test.type", "application/json");
        try {
            // The output type ${dfdl.test.type} is resolved from the system property set above;
            // clearing it in finally keeps it out of other tests.
            String json = run(assertion("records", Operation.PARSE, "${dfdl.test.type}"), "alice,10\n", "text/plain", NONE);
            assertTrue(json.contains("message response (application/json):") && json.contains("\"name\": \"alice\""), json);
        } finally {
            System.clearProperty("dfdl.test.type");
        }
    }

    @Test
    void unparsesXmlOrJsonInfosetIntoData() throws Exception {
        // An empty output type on unparse yields application/octet-stream.
        String data = run(assertion("records", Operation.UNPARSE, ""), XML, "text/xml", NONE);
        assertTrue(data.contains("message response (application/octet-stream):\nerin,42\n"), data);

        String json = "{\"records\": {\"source\": \"\", \"batch\": \"\", \"record\": [{\"name\": \"erin\", \"amount\": \"42\"}]}}";
        // The JSON infoset carries the same content as XML, and gives the same data under the
        // requested text/plain.
        data = run(assertion("records", Operation.UNPARSE, "text/plain"), json, "application/json", NONE);
        assertTrue(data.contains("message response (text/plain):\nerin,42\n"), data);
    }

    @Test
    void badDataOrMissingSourceFalsifiesAndMissingOrDisabledProcessorFails() throws Exception {
        // Data that does not match the schema falsifies the assertion, and no response is printed.
        assertFalse(run(assertion("records", Operation.PARSE, "text/xml"), "no records", "text/plain", FALSIFIED).contains("message response"));
        DFDLTransformationAssertion noSource = assertion("records", Operation.PARSE, "text/xml");
        // A source variable that names no message also falsifies.
        noSource.setSourceVar("nothing");
        run(noSource, "alice,10\n", "text/plain", FALSIFIED);
        // An empty body reads back as null from CustomMessage.getInputStream and falsifies too.
        run(assertion("records", Operation.PARSE, "text/xml"), "", "text/plain", FALSIFIED);

        // An unknown processor, a disabled one or an unusable output type is a configuration
        // problem and gives FAILED rather than FALSIFIED.
        run(assertion("absent", Operation.PARSE, "text/xml"), "alice,10\n", "text/plain", FAILED);
        saveProcessor(store, "disabled", false);
        run(assertion("disabled", Operation.PARSE, "text/xml"), "alice,10\n", "text/plain", FAILED);
        run(assertion("records", Operation.PARSE, "not a type"), "alice,10\n", "text/plain", FAILED);
    }

    @Test
    void storeChangesDropTheCachedProcessor() throws Exception {
        saveProcessor(store, "records", true, external("batch", "first"));
        assertTrue(run(assertion("records", Operation.PARSE, "text/xml"), "alice,10\n", "text/plain", NONE).contains("<batch>first</batch>"));
        // Saving new settings under the same name changes the output on the next run, so the
        // gateway does not keep using the earlier build.
        saveProcessor(store, "records", true, external("batch", "second"));
        assertTrue(run(assertion("records", Operation.PARSE, "text/xml"), "alice,10\n", "text/plain", NONE).contains("<batch>second</batch>"));
        // With the config key deleted, the next run fails even though the processor ran moments
        // before.
        store.delete(DFDLUtils.getConfigKey("records"));
        run(assertion("records", Operation.PARSE, "text/xml"), "alice,10\n", "text/plain", FAILED);
    }

    @Test
    void externalVariablesAndTunablesReachDaffodilAndValidationModeOffIsKeptBack() throws Exception {
        // "strict" sets the external variable source and caps occurrences at 5; "lenient" turns
        // validation off.
        saveProcessor(store, "strict", true, external("source", "feed"), tunable("maxOccursBounds", "5"));
        saveProcessor(store, "lenient", true, tunable("validationMode", "OFF"));
        assertTrue(run(assertion("strict", Operation.PARSE, "text/xml"), "alice,10\n", "text/plain", NONE).contains("<source>feed</source>"));
        // Six records pass the cap of 5, so this input falsifies.
        run(assertion("strict", Operation.PARSE, "text/xml"), "a,1\nb,2\nc,3\nd,4\ne,5\nf,6\n", "text/plain", FALSIFIED);
        run(assertion("records", Operation.PARSE, "text/xml"), "carol,5000\n", "text/plain", FALSIFIED);
        // The record the default "records" settings falsify parses under "lenient", with 5000 in
        // the output.
        assertTrue(run(assertion("lenient", Operation.PARSE, "text/xml"), "carol,5000\n", "text/plain", NONE).contains("<amount>5000</amount>"));
    }

    @Test
    void consoleValidatesSchemaThroughTheExtensionInterface() throws Exception {
        // The console finds the gateway-side implementation through the finder kept under
        // CONSOLE_CONTEXT_KEY.
        CustomExtensionInterfaceFinder finder = (CustomExtensionInterfaceFinder) Host.consoleContext(store).get(CustomExtensionInterfaceFinder.CONSOLE_CONTEXT_KEY);
        DFDLProcessorCustomExtensionInterface gatewaySide = finder.getExtensionInterface(DFDLProcessorCustomExtensionInterface.class);
        DFDLProcessorConfigEntitySerializer serializer = DFDLProcessorConfigEntitySerializer.getInstance();

        // validateSchema returns one entry per problem: none for a known variable "batch", one for
        // the undeclared "unknown", one for bytes that are no schema.
        assertEquals(0, gatewaySide.validateSchema(schema(), serializer.serialize(entity("ok", true, external("batch", "")))).length);
        assertEquals(1, gatewaySide.validateSchema(schema(), serializer.serialize(entity("bad", true, external("unknown", "")))).length);
        assertEquals(1, gatewaySide.validateSchema("not a schema".getBytes(StandardCharsets.UTF_8), serializer.serialize(entity("ok", true))).length);
    }

    @Test
    void storedEntityRoundTripsAndForeignClassesAreRefused() throws Exception {
        DFDLProcessorConfigEntity entity = entity("records", true, external("batch", "b"), tunable("validationMode", "off"));
        DFDLProcessorConfigEntitySerializer serializer = DFDLProcessorConfigEntitySerializer.getInstance();
        // Serializing and deserializing gives back an equal entity.
        assertEquals(entity, serializer.deserialize(serializer.serialize(entity)));

        ByteArrayOutputStream foreign = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(foreign)) {
            out.writeObject(new File("records"));
        }
        // A serialized java.io.File is a class the serializer does not accept, so it deserializes
        // to null.
        assertNull(serializer.deserialize(foreign.toByteArray()));

        assertEquals("records", entity.getProperty("name", String.class));
        // The descriptor reports the entity's name and the fixed type "DFDL Processor".
        assertEquals("DFDL Processor", entity.getProperty("type", String.class));
    }
}
