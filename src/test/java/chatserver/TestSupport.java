/*
 * Shared static helpers for the test classes. They start the listing server as a separate java
 * process, start Main with System.exit trapped, and wait by polling. They also run actions on the
 * EDT, reach private fields, find and answer dialogs, and talk to the room server through a socket
 * client. The program and the listing output write from other threads into the shared lists exits
 * and listingOutput, which the tests read. startProgram must run before anything else touches
 * Main, because it sets the properties that Main reads when it loads. fetch relies on the
 * listingPort that startProgram sets.
 */
package chatserver;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Starts the forum stand-in and the program as the README does, and drives windows, dialogs and
 * game clients for the tests. Each test class runs in a JVM of its own (see pom.xml).
 */
final class TestSupport {

    /**
     * Lines from every listing process started in this JVM. The list is never cleared, so
     * startListing looks for the ready line that names its own port.
     */
    static final List<String> listingOutput = new CopyOnWriteArrayList<>();
    /**
     * Exit statuses in the order exit was called. Tests clear the list before they trigger an
     * exit.
     */
    static final List<Integer> exits = new CopyOnWriteArrayList<>();
    static int listingPort;

    /** Thrown instead of ending the JVM; an Error, so the program's catch (Exception) lets it by. */
    static final class ExitTrapped extends Error {
        ExitTrapped(int status) {
            super("System.exit(" + status + ")");
        }
    }

    static int freePort() throws Exception {
        // The room server also needs the port after it.
        while (true) {
            // Binds an ephemeral port and the port after it. If the second one is busy or out of
            // range, the attempt is repeated. For example, a first port of 65535 makes the second
            // bind throw, so another port is tried. Both sockets are closed on return, so the
            // caller can bind the port itself.
            try (ServerSocket first = new ServerSocket(0); ServerSocket next = new ServerSocket(first.getLocalPort() + 1)) {
                return first.getLocalPort();
            } catch (Exception busy) {
                // try another
            }
        }
    }

    static Process startListing(int port, String... releases) throws Exception {
        // Runs stubs/ListingServer.java as a single source file with this JVM's own java. The
        // arguments are the port and then the listed releases. basedir defaults to the working
        // directory.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                System.getProperty("basedir", ".") + "/stubs/ListingServer.java", Integer.toString(port)));
        command.addAll(List.of(releases));
        // Error output is merged into standard output, so one reader gets both.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The process is destroyed when the JVM shuts down, because nothing else stops it.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Drains the output continuously, which also keeps the process from blocking on a full
        // pipe.
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = lines.readLine()) != null) {
                    listingOutput.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        // Up to 30 s, for a listing server that starts slowly.
        waitFor(() -> listingOutput.stream().anyMatch(l -> l.contains("stand-in on http://127.0.0.1:" + port)), 30);
        return process;
    }

    /** The stand-in's answer to a page, as text. */
    static String fetch(String page) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + listingPort + "/" + page).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Starts the stand-in, then Main as the README does (settings rs.api and rs.version), and
     * waits for the room setup screen. The files of earlier runs are removed first.
     */
    static void startProgram() throws Exception {
        // Removes the ban list, the admin list and the settings, so no state carries over from an
        // earlier run.
        for (String name : new String[]{"rsban", "rsadmin", "rssettings"}) {
            new File(name).delete();
        }
        // Every permission is allowed; only exit is intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // Exits called from the surefire runner go through, so the test JVM can still end.
                // Any other exit is recorded and turned into ExitTrapped.
                for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                    if (frame.getClassName().startsWith("org.apache.maven.surefire")) {
                        return;
                    }
                }
                exits.add(status);
                throw new ExitTrapped(status);
            }
        });
        // Threads ended by a trapped exit die quietly, while other uncaught errors are still
        // printed.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (!(e instanceof ExitTrapped)) {
                e.printStackTrace();
            }
        });
        listingPort = freePort();
        // Read when Main loads, so set before anything touches Main.
        System.setProperty("rs.api", "http://127.0.0.1:" + listingPort + "/");
        System.setProperty("rs.version", "http://127.0.0.1:" + listingPort + "/RSversion.php");
        // Main.releaseDate is listed, so the version check in detection passes.
        startListing(listingPort, "2020-06-01", Main.releaseDate);
        Main.main(new String[0]);
        waitFor(() -> Main.serverFrame.isShowing());
    }

    /** Submits the setup screen for a room on a free port and waits for the chat server window. */
    static int startRoom(boolean listed) throws Exception {
        int port = freePort();
        onEdt(() -> {
            Main.serverFrame.portField.setText(Integer.toString(port));
            Main.serverFrame.roomNameField.setText("Test Room");
            Main.serverFrame.roomDescriptionField.setText("for tests");
            Main.serverFrame.listOnForumCheckBox.setSelected(listed);
        });
        // Queued with later, because the submit can open a modal dialog that the caller answers.
        later(() -> Main.serverFrame.submitButton.doClick());
        // For a listed room the method returns at once; the caller handles the forum dialogs and
        // waits itself.
        if (!listed) {
            waitFor(() -> Main.chatWindow.isShowing());
            waitFor(() -> Main.roomServer.isAlive() && canConnect(port));
        }
        return port;
    }

    static boolean canConnect(int port) {
        // Each successful check opens a real connection to the server and closes it again.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10);
    }

    static void waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The condition is checked on the caller's thread every 50 ms. After the time is up the
        // test fails with an assertion error.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in " + seconds + " s");
            }
            sleep(50);
        }
    }

    static <T> T waitForValue(Supplier<T> supplier) {
        // Keeps the first non-null result, so the supplier is not called a second time just to
        // return it.
        Object[] value = new Object[1];
        waitFor(() -> (value[0] = supplier.get()) != null);
        @SuppressWarnings("unchecked")
        T result = (T) value[0];
        return result;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so that callers and lambdas need no throws clause.
            throw new RuntimeException(e);
        }
    }

    static void onEdt(Runnable action) throws Exception {
        // Blocks until the action has run on the EDT; the EDT itself must not call it.
        SwingUtilities.invokeAndWait(action);
    }

    /** For actions that open a modal dialog. */
    static void later(Runnable action) {
        // Returns at once, so the test thread stays free to answer a dialog that would block
        // invokeAndWait.
        SwingUtilities.invokeLater(action);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // Looks only at fields declared by the runtime class itself, not by its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /**
     * Depth first; returns the first match in component order, or null when there is none.
     */
    static <T extends Component> T find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends Component> JDialog waitForDialog(Class<T> content) {
        // Polls every window for a showing JDialog that contains such a component, and fails after
        // 10 s.
        return waitForValue(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && find((JDialog) window, content) != null) {
                    return (JDialog) window;
                }
            }
            return null;
        });
    }

    /**
     * Waits for an option dialog, types the text into its password field when given, and presses
     * the option with that index. Returns the dialog's title and message text.
     */
    static String answerDialog(int option, String typed) throws Exception {
        JDialog dialog = waitForDialog(JOptionPane.class);
        JOptionPane pane = find(dialog, JOptionPane.class);
        // Read before answering, while the pane still holds its message.
        String text = dialog.getTitle() + ": " + pane.getMessage();
        onEdt(() -> {
            if (typed != null) {
                find(dialog, JPasswordField.class).setText(typed);
            }
            // A pane without custom options expects an Integer such as YES_OPTION. A pane with
            // custom options expects the option object itself, so index 0 of the room server's
            // close dialog presses Yes. Setting the value closes the dialog.
            pane.setValue(pane.getOptions() == null ? Integer.valueOf(option) : pane.getOptions()[option]);
        });
        waitFor(() -> !dialog.isShowing());
        return text;
    }

    static void chooseFile(File file) throws Exception {
        JDialog dialog = waitForDialog(JFileChooser.class);
        JFileChooser chooser = find(dialog, JFileChooser.class);
        onEdt(() -> {
            // Selects the file and approves it, as a double click would.
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        waitFor(() -> !dialog.isShowing());
    }

    static String log() {
        return Main.chatWindow.logArea.getText();
    }

    /** A game client on loopback: NUL-terminated messages, pings answered after pongDelay ms. */
    static final class Client implements AutoCloseable {

        final Socket socket;
        final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        /**
         * Milliseconds to wait before answering a ping, so a test can make this client look slow.
         */
        volatile long pongDelay = 0;
        /**
         * Set when the read loop ends for any reason, including close from the test itself.
         */
        volatile boolean closedByServer = false;

        Client(int port) throws Exception {
            socket = new Socket("127.0.0.1", port);
            Thread reader = new Thread(this::read);
            reader.setDaemon(true);
            reader.start();
        }

        /**
         * Splits the stream at NUL bytes and decodes each message as UTF-8.
         */
        private void read() {
            try {
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    if (b != 0) {
                        message.write(b);
                        continue;
                    }
                    String text = message.toString(StandardCharsets.UTF_8);
                    message.reset();
                    if (text.equals("<ping></ping>")) {
                        long delay = pongDelay;
                        // The pong goes out from a new thread, so a delay never holds up reading.
                        new Thread(() -> {
                            sleep(delay);
                            send("<pong></pong>");
                        }).start();
                    } else {
                        messages.add(text);
                    }
                }
            } catch (Exception ignored) {
            }
            closedByServer = true;
        }

        /**
         * Synchronized so a pong and a test message never mix their bytes on the socket. Write
         * errors are ignored.
         */
        synchronized void send(String message) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(message.getBytes(StandardCharsets.UTF_8));
                out.write(0);
                out.flush();
            } catch (Exception ignored) {
            }
        }

        Client login(String name, String password) {
            // The name and password are inserted as given. The client returns itself, so calls can
            // be chained, as in new Client(port).login(name, password).await(fragment).
            send("<login><name>" + name + "</name><location>Home</location><password>" + password + "</password><p>lucas</p></login>");
            return this;
        }

        /** Waits for a message holding the fragment; messages before it are passed over. */
        String await(String fragment) throws Exception {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                // Messages without the fragment are dropped from the queue, not put back. The test
                // fails after 10 s.
                String message = messages.poll(100, TimeUnit.MILLISECONDS);
                if (message != null && message.contains(fragment)) {
                    return message;
                }
            }
            fail("no message with " + fragment);
            return null;
        }

        /** Whether a message holding the fragment comes within the time. */
        boolean receives(String fragment, long millis) throws Exception {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                // Used to show that something does not arrive: any non-matching message is
                // dropped, and the result is false once the time is up.
                String message = messages.poll(50, TimeUnit.MILLISECONDS);
                if (message != null && message.contains(fragment)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void close() throws Exception {
            // Closing the socket makes the blocked read fail, which ends the reader thread.
            socket.close();
        }
    }
}
