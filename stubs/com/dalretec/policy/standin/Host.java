/* Stand-in for the host programs (the policy gateway and its policy manager console cannot be had here). It reads
 * the module descriptor custom_assertions.properties, creates the classes it names as a host would, and runs them:
 *   save-parser SCHEMA OUT      precompiles a DFDL schema with Daffodil's compiler (a stand-in for Daffodil's CLI)
 *   console                     shows the task action's dialog
 *   editor POLICY               shows the assertion editor and writes the accepted assertion to POLICY
 *   gateway POLICY INPUT TYPE   runs the server assertion of POLICY on a request holding INPUT of content type TYPE
 * The key value store is the file that -Dkvstore.file names (default kvstore.properties). */
package com.dalretec.policy.standin;

import com.dalretec.policy.assertion.ext.AssertionEditor;
import com.dalretec.policy.assertion.ext.CustomAssertion;
import com.dalretec.policy.assertion.ext.CustomAssertionStatus;
import com.dalretec.policy.assertion.ext.CustomAssertionUI;
import com.dalretec.policy.assertion.ext.ServiceInvocation;
import com.dalretec.policy.assertion.ext.action.CustomTaskActionUI;
import com.dalretec.policy.assertion.ext.cei.CustomExtensionInterfaceBinding;
import com.dalretec.policy.assertion.ext.cei.CustomExtensionInterfaceFinder;
import com.dalretec.policy.assertion.ext.cei.UsesConsoleContext;
import com.dalretec.policy.assertion.ext.message.CustomMessage;
import com.dalretec.policy.assertion.ext.store.KeyValueStoreServices;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.swing.JDialog;

import org.apache.daffodil.japi.Daffodil;
import org.apache.daffodil.japi.DataProcessor;
import org.apache.daffodil.japi.Diagnostic;
import org.apache.daffodil.japi.ProcessorFactory;
import org.apache.daffodil.japi.WithDiagnostics;

public final class Host {
    private static final Properties MODULE = new Properties();

    static {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("custom_assertions.properties")) {
            MODULE.load(in);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Host() {
    }

    public static void main(String[] args) throws Exception {
        String command = args.length > 0 ? args[0] : "";
        if (command.equals("save-parser") && args.length == 3) {
            saveParser(new File(args[1]), new File(args[2]));
        } else if (command.equals("console") && args.length == 1) {
            JDialog dialog = consoleDialog(store());
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        } else if (command.equals("editor") && args.length == 2) {
            System.out.println(editor(new File(args[1]), consoleContext(store())) ? "saved " + args[1] : "cancelled");
        } else if (command.equals("gateway") && args.length == 4) {
            try (Gateway gateway = new Gateway(store())) {
                gateway.run(readPolicy(new File(args[1])), Files.readAllBytes(new File(args[2]).toPath()), args[3], System.out);
            }
        } else {
            System.err.println("usage: save-parser SCHEMA OUT | console | editor POLICY | gateway POLICY INPUT TYPE");
            System.exit(2);
        }
    }

    public static FileKeyValueStore store() {
        return new FileKeyValueStore(new File(System.getProperty("kvstore.file", "kvstore.properties")));
    }

    /**
     * Unlike Daffodil's save-parser command, this takes no root, path, variable or tunable
     * options, so the schema compiles with Daffodil's default root, the first global element
     * declaration, and the path "/". A compile error comes back as one IOException whose message
     * holds each diagnostic on its own line.
     */
    public static void saveParser(File schema, File out) throws IOException {
        ProcessorFactory factory = Daffodil.compiler().compileFile(schema);
        check(factory);
        DataProcessor processor = factory.onPath("/");
        check(processor);
        try (FileChannel channel = FileChannel.open(out.toPath(), StandardOpenOption.CREATE,
                StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
            processor.save(channel);
        }
    }

    private static void check(WithDiagnostics compiled) throws IOException {
        if (compiled.isError()) {
            StringBuilder messages = new StringBuilder();
            for (Diagnostic diagnostic : compiled.getDiagnostics()) {
                messages.append(diagnostic.getMessage()).append('\n');
            }
            throw new IOException(messages.toString());
        }
    }

    /** The console context: the key value store services and the extension-interface finder. */
    public static Map<String, Object> consoleContext(KeyValueStoreServices services) {
        Map<String, Object> context = new HashMap<>();
        context.put(KeyValueStoreServices.CONSOLE_CONTEXT_KEY, services);
        context.put(CustomExtensionInterfaceFinder.CONSOLE_CONTEXT_KEY, new CustomExtensionInterfaceFinder() {
            @Override
            public <T> T getExtensionInterface(Class<T> interfaceClass) {
                CustomExtensionInterfaceBinding<?> binding = create("extension.interface.binding.class");
                return interfaceClass == binding.getInterfaceClass() ? interfaceClass.cast(binding.getImplementationObject()) : null;
            }
        });
        return context;
    }

    public static JDialog consoleDialog(KeyValueStoreServices services) {
        CustomTaskActionUI action = create("task.action.ui.class");
        useConsoleContext(action, consoleContext(services));
        System.out.println(action.getName() + ": " + action.getDescription());
        return action.getDialog(null);
    }

    /** Shows the assertion editor; writes the assertion to the policy file when the edit is accepted. */
    public static boolean editor(File policy, Map<String, Object> consoleContext) throws IOException {
        CustomAssertion assertion = policy.exists() ? readPolicy(policy) : create("assertion.class");
        CustomAssertionUI ui = create("ui.class");
        useConsoleContext(ui, consoleContext);
        AssertionEditor editor = ui.getEditor(assertion);
        boolean[] accepted = {false};
        editor.addEditListener(new AssertionEditor.EditListener() {
            @Override
            public void onEditAccepted(Object source, Object bean) {
                accepted[0] = true;
            }

            @Override
            public void onEditCancelled(Object source, Object bean) {
            }
        });
        editor.edit();
        if (accepted[0]) {
            try (XMLEncoder encoder = new XMLEncoder(new FileOutputStream(policy))) {
                encoder.writeObject(assertion);
            }
        }
        return accepted[0];
    }

    public static CustomAssertion readPolicy(File policy) throws IOException {
        try (XMLDecoder decoder = new XMLDecoder(new FileInputStream(policy))) {
            return (CustomAssertion) decoder.readObject();
        }
    }

    private static void useConsoleContext(Object object, Map<String, Object> consoleContext) {
        if (object instanceof UsesConsoleContext) {
            ((UsesConsoleContext) object).setConsoleContextUsed(consoleContext);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(String descriptorKey) {
        try {
            return (T) Class.forName(MODULE.getProperty(descriptorKey)).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The gateway with the module loaded: the module's load listener is told on creation and on close. */
    public static final class Gateway implements AutoCloseable {
        private final KeyValueStoreServices services;

        public Gateway(KeyValueStoreServices services) throws ReflectiveOperationException {
            this.services = services;
            moduleEvent("onModuleLoaded");
        }

        /** Runs the server assertion on a request; prints the status, the audits and every other message. */
        public CustomAssertionStatus run(CustomAssertion assertion, byte[] input, String contentType, PrintStream out) throws Exception {
            ServiceInvocation server = create("server.class");
            server.setCustomAssertion(assertion);
            PolicyContext context = new PolicyContext();
            CustomMessage request = context.getMessage("request");
            request.setInputStream(new ByteArrayInputStream(input));
            request.setContentType(context.createContentType(contentType));
            CustomAssertionStatus status = server.checkRequest(context);
            out.println("status: " + status);
            for (String audit : server.getAudits()) {
                out.println("audit: " + audit);
            }
            for (Map.Entry<String, CustomMessage> message : context.getMessages().entrySet()) {
                InputStream body = message.getValue().getInputStream();
                if (!message.getKey().equals("request") && body != null) {
                    out.println("message " + message.getKey() + " (" + message.getValue().getContentType() + "):");
                    out.println(new BufferedReader(new InputStreamReader(body, StandardCharsets.UTF_8)).lines()
                            .collect(Collectors.joining("\n")));
                }
            }
            return status;
        }

        @Override
        public void close() throws ReflectiveOperationException {
            moduleEvent("onModuleUnloaded");
        }

        private void moduleEvent(String method) throws ReflectiveOperationException {
            Class.forName(MODULE.getProperty("module.load.listener.class"))
                    .getMethod(method, KeyValueStoreServices.class).invoke(null, services);
        }
    }
}
