/*
 * Builds and drives the host's control window for a chat room server. The frame holds an address
 * line, a status label and one row of kick, ban and admin controls for each of Main.maxPlayers
 * slots, plus a tabbed pane with the log, the ban lists, the admin lists and the room settings.
 * The constructor creates and wires every component, then clears the log and loads the permanent
 * ban and admin lists from the rsban and rsadmin files; bindServer must follow to attach the
 * RoomServer, start the status timer and set the language-dependent captions. Log lines are shown
 * in the text area and also kept encrypted in logBuffer, which exportLog and importLog re-encrypt
 * under a password the user types. Slot data is read from Main.rooms, and several list and slot
 * changes run under Main.stateLock.
 */
package chatserver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import javax.crypto.NoSuchPaddingException;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.text.NumberFormatter;

/**
 * Many fields are package-private or public so the static handler methods at the end of this
 * class, and other classes in the package, can reach them directly.
 */
public final class ChatServerWindow extends JFrame {

    /**
     * Set only by bindServer and null before it runs; the status timer task started there receives
     * it.
     */
    private RoomServer server;
    /**
     * Captions chosen by bindServer for the current language. They stay null until bindServer
     * runs, and refreshClientRow and resetClientRow read them, so a row redrawn earlier would show
     * the text null.
     */
    private String kickOutText;
    private String joinedPcText;
    private String latencyText;
    private String locationText;
    private String banText;
    private String adminText;
    private String unadminText;
    private JLabel infoLabel;
    private JLabel helpLabel;
    private JLabel addressLabel;
    /**
     * Tabs are added in the order Log, Bans, Admins, Settings, and bindServer renames them by
     * index 0 to 3, so that order must be kept.
     */
    JTabbedPane tabbedPane;
    private JComponent logPanel;
    private JComponent bansPanel;
    private JComponent adminsPanel;
    private JComponent settingsPanel;
    private JScrollPane logScrollPane;
    JTextArea logArea;
    /**
     * Each entry is one appended log message in encrypted form, in display order; importLog
     * replaces the whole list with a single entry holding the imported text.
     */
    ArrayList<byte[]> logBuffer;
    private JButton clearLogButton;
    JButton exportLogButton;
    JButton importLogButton;
    JTextField chatInputField;
    private JButton sendButton;
    /**
     * Temporary bans live only in this model, while permBanModel mirrors the names stored in the
     * rsban file.
     */
    protected DefaultListModel tempBanModel;
    protected DefaultListModel permBanModel;
    private JScrollPane tempBanScrollPane;
    private JScrollPane permBanScrollPane;
    public JList tempBanList;
    public JList permBanList;
    private JButton removeTempBanButton;
    private JButton banPermanentlyButton;
    private JButton removePermBanButton;
    private JButton refreshBansButton;
    private JLabel tempBanLabel;
    private JLabel permBanLabel;
    /**
     * The temporary admin model exists only in memory; the permanent one mirrors the rsadmin file
     * and is filled by loadAdminList.
     */
    DefaultListModel tempAdminModel;
    DefaultListModel permAdminModel;
    private JScrollPane tempAdminScrollPane;
    private JScrollPane permAdminScrollPane;
    public JList tempAdminList;
    public JList permAdminList;
    private JButton removeAdminButton;
    private JButton adminPermanentlyButton;
    private JButton refreshAdminsButton;
    private JButton removePermAdminButton;
    private JLabel tempAdminLabel;
    private JLabel permAdminLabel;
    private JLabel countdownLabel;
    public JSpinner countdownSpinner;
    private JLabel afkLabel;
    public JComboBox afkComboBox;
    public JComboBox latencyComboBox;
    private JLabel latencyLabel;
    public JComboBox maxConnectionsComboBox;
    private JLabel maxConnectionsLabel;
    public JTextField roomNameField;
    private JLabel roomNameLabel;
    public JTextField roomDescriptionField;
    private JLabel roomDescriptionLabel;
    JLabel messageLabel;
    public JTextField roomPasswordField;
    public JLabel roomPasswordLabel;
    public JCheckBox requirePasswordCheckBox;
    private JButton submitButton;
    /**
     * These four arrays have Main.maxPlayers entries each, and index i in every one of them
     * belongs to slot i of Main.rooms.
     */
    private JLabel[] joinedPcLabels;
    private JButton[] kickOutButtons;
    private JButton[] banButtons;
    JButton[] adminButtons;
    /**
     * Stays null if AesCipher construction fails in the constructor; every appendLog call then
     * ends in its catch block, so nothing is displayed or buffered.
     */
    AesCipher cipher;
    private String cipherKey;

    /**
     * Needs the constructor to have run, since it writes into the labels and row arrays. It
     * attaches the server, starts the status timer, fills in the local address, picks the captions
     * for Main.language, and finally resets every slot row so the new captions show.
     */
    public final void bindServer(final RoomServer gameServer) {
        server = gameServer;
        // Start label update timer
        Timer timer = new Timer();
        // java.util.Timer runs the task on its own background thread, first after 1000 ms and then
        // every 1000 ms.
        timer.schedule(new ConnectingLabelTask(server, infoLabel), 1000, 1000);
        // Determine the local address if it is not known yet
        if (Main.localIp.equals("")) {
            try {
                // If the lookup throws, Main.localIp stays as it was and the address label shows
                // it unchanged.
                final InetAddress localAddress = InetAddress.getLocalHost();
                Main.localIp = localAddress.getHostAddress();
            } catch (Exception ignored) {
            }
        }
        // Translate all GUI components
        if (Main.language.equals("en")) {
            // The port part lists two ports, serverPort and the next one; a serverPort of 5000
            // shows "Port: 5000, 5001".
            addressLabel.setText(Main.roomName + "     Local IP: " + Main.localIp + "     Public IP: " + Main.publicIp + "     Port: " + Main.serverPort + ", " + (Main.serverPort + 1));
            clearLogButton.setText("Clear log");
            kickOutText = "Kick out";
            joinedPcText = "Joined PC ";
            latencyText = "latency";
            locationText = "location";
            banText = "Ban";
            adminText = "Admin";
            unadminText = "Unadmin";
        } else {
            addressLabel.setText(Main.roomName + "     內網 IP: " + Main.localIp + "     真實 IP: " + Main.publicIp + "     通訊埠 Port: " + Main.serverPort + ", " + (Main.serverPort + 1));
            clearLogButton.setText("清除紀錄");
            kickOutText = "踢除玩家";
            joinedPcText = "連線玩家  ";
            latencyText = "連線延遲";
            locationText = "地區";
            banText = "禁令";
            adminText = "管理員";
            unadminText = "解除管理員";
            // Chinese layout: the help label moves 20 px left and widens to 60 px for its longer
            // caption, and the admin buttons grow from 82 to 92 px. That makes them end at x 252
            // instead of 242, so the row labels move from x 254 to 264.
            helpLabel.setLocation(560, 10);
            helpLabel.setSize(60, 20);
            helpLabel.setText("幫助說明");
            // Starts at the same y as the constructor's rows and steps by the same 26 px, so each
            // label stays aligned with its buttons.
            int buttonYPos = 339;
            for (int i = 0; i < Main.maxPlayers; i++) {
                banButtons[i].setText(banText);
                kickOutButtons[i].setText(kickOutText);
                adminButtons[i].setText(adminText);
                adminButtons[i].setSize(92, 24);
                joinedPcLabels[i].setLocation(264, buttonYPos);
                buttonYPos += 26;
            }
            sendButton.setText("發送");
            exportLogButton.setText("輸出記錄");
            importLogButton.setText("輸入記錄");
            tempBanLabel.setText("<html><body style=\"margin:5px;\">暫時黑名單</body></html>");
            permBanLabel.setText("<html><body style=\"margin:5px;\">永久黑名單</body></html>");
            removeTempBanButton.setText("<html><body style=\"margin:3px;\">解除封禁</body></html>");
            banPermanentlyButton.setText("<html><body style=\"margin:3px;\">永久封禁</body></html>");
            removePermBanButton.setText("<html><body style=\"margin:3px;\">解除永久封禁</body></html>");
            refreshBansButton.setText("<html><body style=\"margin:3px;\">刷新列表</body></html>");
            tempAdminLabel.setText("<html><body style=\"margin:5px;\">暫時管理員</body></html>");
            permAdminLabel.setText("<html><body style=\"margin:5px;\">永久管理員</body></html>");
            removeAdminButton.setText("<html><body style=\"margin:3px;\">解除管理員</body></html>");
            adminPermanentlyButton.setText("<html><body style=\"margin:3px;\">給予永久管理</body></html>");
            removePermAdminButton.setText("<html><body style=\"margin:3px;\">解除永久管理</body></html>");
            refreshAdminsButton.setText("<html><body style=\"margin:3px;\">刷新列表</body></html>");
            countdownLabel.setText("倒數時間 (秒):");
            afkLabel.setText("掛機斷線 (分):");
            maxConnectionsLabel.setText("連線電腦數目上限:");
            latencyLabel.setText("連線延遲上限:");
            roomNameLabel.setText("房間名稱:");
            roomDescriptionLabel.setText("房間簡述(非必須):");
            requirePasswordCheckBox.setText("加入房間時須填密碼");
            roomPasswordLabel.setText("房間密碼:");
            submitButton.setText("呈送");
            tabbedPane.setTitleAt(0, "<html><body style=\"margin:2px 7px;\">記錄</body></html>");
            tabbedPane.setTitleAt(1, "<html><body style=\"margin:2px 7px;\">黑名單</body></html>");
            tabbedPane.setTitleAt(2, "<html><body style=\"margin:2px 7px;\">管理員</body></html>");
            tabbedPane.setTitleAt(3, "<html><body style=\"margin:2px 7px;\">設定</body></html>");
        }
        // Runs for both languages. In English the loop above is skipped, so this is where every
        // row takes its joinedPcText caption and the admin buttons take adminText.
        for (int i = 0; i < Main.maxPlayers; i++) {
            resetClientRow(i);
        }
        // The tooltip text is the same in both languages.
        helpLabel.setToolTipText("Found a bug?");
    }

    /**
     * Formats the message, stores an encrypted copy, appends the plain text to the area and
     * scrolls to the end. With withTimestamp the line becomes day-month-year and 24-hour time,
     * then ": ", the message and a newline; without it only a newline is added.
     */
    public final void appendLog(String message, boolean withTimestamp) {
        try {
            if (withTimestamp) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                message = sdf.format(new Date()) + ": " + message + "\n";
            } else {
                message += "\n";
            }
            // Save text to buffer in encrypted format
            logBuffer.add(cipher.encrypt(message));
            // Display in chat window
            logArea.append(message);
            // Moving the caret to the document end scrolls the view to the newest line; kickOut,
            // onServerBanRequest and sendChatMessage move it back to 0 afterwards.
            logArea.setCaretPosition(logArea.getDocument().getLength());
        } catch (Exception e) {
            Main.logMessage("ChatServerGUI", "Error writing in log!\n" + e.getMessage());
        }
    }

    /**
     * The buffer is cleared together with the area so a later export holds only text written after
     * this point, starting with the untimestamped title and release-date header.
     */
    final void clearLog() {
        logArea.setText("");
        logBuffer.clear();
        appendLog(Main.TITLE + " (" + Main.releaseDate + ")", false);
    }

    /**
     * Enables the slot's label and three buttons and rewrites the label from
     * Main.rooms[clientIndex]. toggleAdmin calls it after changing the admin flag so the button
     * caption follows. The isEnabled checks only skip setEnabled calls for controls already
     * enabled.
     */
    public final void refreshClientRow(final int clientIndex) {
        // Update labels and buttons for the client row
        if (!joinedPcLabels[clientIndex].isEnabled()) {
            joinedPcLabels[clientIndex].setEnabled(true);
        }
        // The row text puts smoothedRoundTrip minus one after the latency caption and the PC's
        // location after the location caption. For example, smoothedRoundTrip 43 shows a latency
        // of 42.
        joinedPcLabels[clientIndex].setText(Main.rooms[clientIndex].name + " (" + latencyText + ": " + (Main.rooms[clientIndex].smoothedRoundTrip - 1) + ", " + locationText + ": " + Main.rooms[clientIndex].location + ")");
        if (!kickOutButtons[clientIndex].isEnabled()) {
            kickOutButtons[clientIndex].setEnabled(true);
        }
        if (!banButtons[clientIndex].isEnabled()) {
            banButtons[clientIndex].setEnabled(true);
        }
        if (!adminButtons[clientIndex].isEnabled()) {
            adminButtons[clientIndex].setEnabled(true);
        }
        // The admin button shows Unadmin while the slot's admin flag is true, and Admin
        // otherwise. toggleAdmin and the remove-admin actions keep this flag in step with the
        // lists.
        if (Main.rooms[clientIndex].admin) {
            adminButtons[clientIndex].setText(unadminText);
        } else {
            adminButtons[clientIndex].setText(adminText);
        }
    }

    /**
     * Returns a row to its idle state: clientIndex 2 shows joinedPcText followed by 3, the tooltip
     * is removed, every control is disabled, and the admin button goes back to the adminText
     * caption.
     */
    public final void resetClientRow(final int clientIndex) {
        joinedPcLabels[clientIndex].setText(joinedPcText + (clientIndex + 1));
        joinedPcLabels[clientIndex].setToolTipText(null);
        joinedPcLabels[clientIndex].setEnabled(false);
        kickOutButtons[clientIndex].setEnabled(false);
        banButtons[clientIndex].setEnabled(false);
        adminButtons[clientIndex].setText(adminText);
        adminButtons[clientIndex].setEnabled(false);
    }

    /**
     * Builds all components in the order they are later laid out. Most top-level parts use
     * absolute positions, which take effect because the content pane's layout is set to null near
     * the end. The last steps write the log header and load the stored ban and admin lists.
     */
    public ChatServerWindow() {
        /// Create components and set their properties
        // Disable automatic window closing
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // The window cannot be resized below 535 by 419 pixels.
        setMinimumSize(new Dimension(535, 419));
        // Set properties of the address label
        addressLabel = new JLabel();
        addressLabel.setText(" ");
        addressLabel.setLocation(12, 8);
        addressLabel.setSize(540, 25);
        add(addressLabel);
        // Create log message area
        logArea = new JTextArea();
        logArea.setColumns(20);
        logArea.setEditable(false);
        logArea.setRows(5);
        // Encrypt log buffer
        cipherKey = "!\"E1D\"!F)RQJcqn39qncQ#CRð£¹e\u0142đđ";
        logBuffer = new ArrayList<>();
        try {
            // On failure cipher stays null and the window still opens, but the log will not show
            // text until a working cipher exists.
            cipher = new AesCipher(cipherKey);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeySpecException e) {
            // This should never fail. If it does, print error message
            Main.logMessage("ChatServerGUI", "Error initializing crypto library!\n" + e.getMessage());
        }
        // Create log scroll pane
        logScrollPane = new JScrollPane();
        logScrollPane.setViewportView(logArea);
        logScrollPane.setFocusable(false);
        // Create new temp ban list model
        tempBanModel = new DefaultListModel();
        // Create list and center cell text
        tempBanList = new JList(tempBanModel);
        tempBanList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // VERTICAL_WRAP together with a visible row count of -1 fills each column to the height of
        // the viewport and then wraps entries into further columns.
        tempBanList.setLayoutOrientation(JList.VERTICAL_WRAP);
        tempBanList.setVisibleRowCount(-1);
        // The cast relies on the list's default renderer being a DefaultListCellRenderer; the same
        // local variable is reused for each of the four lists.
        DefaultListCellRenderer listRenderer = (DefaultListCellRenderer) tempBanList.getCellRenderer();
        listRenderer.setHorizontalAlignment(JLabel.CENTER);
        // Add selection listener to the temp ban list
        tempBanList.addListSelectionListener(new SelectionForwarder(this));
        // Add list to scroll pane
        tempBanScrollPane = new JScrollPane(tempBanList);
        // Create new perm ban list model
        permBanModel = new DefaultListModel();
        // Create list and center cell text
        permBanList = new JList(permBanModel);
        permBanList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        permBanList.setLayoutOrientation(JList.VERTICAL_WRAP);
        permBanList.setVisibleRowCount(-1);
        listRenderer = (DefaultListCellRenderer) permBanList.getCellRenderer();
        listRenderer.setHorizontalAlignment(JLabel.CENTER);
        // Add selection listener to the perm ban list
        permBanList.addListSelectionListener(new ListSelectionBroadcaster(this));
        // Add list to scroll pane
        permBanScrollPane = new JScrollPane(permBanList);
        // Create remove perm ban button
        removePermBanButton = new JButton();
        removePermBanButton.setText("Remove Perm. Ban");
        removePermBanButton.addActionListener(new ForwardEventListener(this));
        // Starts disabled; updatePermBanButton enables it once the permanent ban list has a
        // selection.
        removePermBanButton.setEnabled(false);
        // A zero margin leaves more room for the caption inside the half-width grid cell it gets
        // below.
        removePermBanButton.setMargin(new Insets(0, 0, 0, 0));
        // Create remove ban button
        removeTempBanButton = new JButton();
        removeTempBanButton.setText("Remove Ban");
        removeTempBanButton.addActionListener(new ForwardEventFourthListener(this));
        // Both temporary-ban buttons start disabled; updateTempBanButtons enables them together
        // once an entry is selected.
        removeTempBanButton.setEnabled(false);
        // Create ban permanently button
        banPermanentlyButton = new JButton();
        banPermanentlyButton.setText("Ban Permanently");
        banPermanentlyButton.addActionListener(new ForwardEventFifthListener(this));
        banPermanentlyButton.setEnabled(false);
        // Create refresh bans button
        refreshBansButton = new JButton();
        refreshBansButton.setText("Refresh List");
        refreshBansButton.addActionListener(new ClearListActionListener(this));
        // Refresh does not depend on a selection, so it is enabled from the start.
        refreshBansButton.setEnabled(true);
        // Create new temp admin list model
        tempAdminModel = new DefaultListModel();
        // Create list and center cell text
        tempAdminList = new JList(tempAdminModel);
        tempAdminList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tempAdminList.setLayoutOrientation(JList.VERTICAL_WRAP);
        tempAdminList.setVisibleRowCount(-1);
        listRenderer = (DefaultListCellRenderer) tempAdminList.getCellRenderer();
        listRenderer.setHorizontalAlignment(JLabel.CENTER);
        // Add selection listener to the temp admin list
        tempAdminList.addListSelectionListener(new SelectionChangeListener(this));
        // Add list to scroll pane
        tempAdminScrollPane = new JScrollPane(tempAdminList);
        // Create new perm admin list model
        permAdminModel = new DefaultListModel();
        // Create list and center cell text
        permAdminList = new JList(permAdminModel);
        permAdminList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        permAdminList.setLayoutOrientation(JList.VERTICAL_WRAP);
        permAdminList.setVisibleRowCount(-1);
        listRenderer = (DefaultListCellRenderer) permAdminList.getCellRenderer();
        listRenderer.setHorizontalAlignment(JLabel.CENTER);
        // Add selection listener to the perm admin list
        permAdminList.addListSelectionListener(new SelectionDetailListener(this));
        // Add list to scroll pane
        permAdminScrollPane = new JScrollPane(permAdminList);
        // Create remove perm admin button
        removePermAdminButton = new JButton();
        removePermAdminButton.setText("Remove Perm. Admin");
        removePermAdminButton.addActionListener(new WindowActionListener(this));
        // updatePermAdminButton enables this button when the permanent admin list has a selection.
        removePermAdminButton.setEnabled(false);
        removePermAdminButton.setMargin(new Insets(0, 0, 0, 0));
        // Create remove admin button
        removeAdminButton = new JButton();
        removeAdminButton.setText("Remove Admin");
        removeAdminButton.addActionListener(new ActionForwarder(this));
        // The remove and permanent buttons for temporary admins start disabled and are switched on
        // together by updateAdminButtons.
        removeAdminButton.setEnabled(false);
        // Create admin permanently button
        adminPermanentlyButton = new JButton();
        adminPermanentlyButton.setText("Admin Permanently");
        adminPermanentlyButton.addActionListener(new ActionForwarderSecond(this));
        adminPermanentlyButton.setEnabled(false);
        // Create refresh admins button
        refreshAdminsButton = new JButton();
        refreshAdminsButton.setText("Refresh List");
        refreshAdminsButton.addActionListener(new AdminSyncListener(this));
        refreshAdminsButton.setEnabled(true);
        // Set properties of information label
        infoLabel = new JLabel();
        infoLabel.setText(" ");
        infoLabel.setLocation(12, 35);
        infoLabel.setSize(200, 25);
        add(infoLabel);
        // Set properties of help label
        helpLabel = new JLabel();
        // The blue text and hand cursor make the label look clickable; its mouse listener is the
        // only way to react to it, since it is not focusable.
        helpLabel.setForeground(new Color(0, 185, 255));
        helpLabel.setFocusable(false);
        helpLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        helpLabel.setText("Help");
        helpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        helpLabel.setLocation(580, 10);
        helpLabel.setSize(40, 20);
        helpLabel.addMouseListener(new MousePressForwarder(this));
        add(helpLabel);
        // Create clear log button
        clearLogButton = new JButton();
        clearLogButton.setText("Clear log");
        clearLogButton.setFocusable(false);
        clearLogButton.addActionListener(new StartActionForwarder(this));
        // Create export log button
        exportLogButton = new JButton();
        exportLogButton.setText("Export log");
        exportLogButton.setFocusable(false);
        exportLogButton.addActionListener(new StopActionForwarder(this));
        // Create import log button
        importLogButton = new JButton();
        importLogButton.setText("Import log");
        importLogButton.setFocusable(false);
        importLogButton.addActionListener(new ResetActionForwarder(this));
        // Create slot rows according to slot amount
        kickOutButtons = new JButton[Main.maxPlayers];
        joinedPcLabels = new JLabel[Main.maxPlayers];
        banButtons = new JButton[Main.maxPlayers];
        adminButtons = new JButton[Main.maxPlayers];
        int buttonYPos = 339;
        for (int i = 0; i < Main.maxPlayers; i += 1) {
            banButtons[i] = new JButton();
            banButtons[i].setText("Ban");
            banButtons[i].setEnabled(false);
            banButtons[i].setFocusable(false);
            banButtons[i].setSize(62, 24);
            // Each row's listener is built with its slot index i, so one listener class serves
            // every row of a column.
            banButtons[i].addActionListener(new IndexedClientAction(this, i));
            banButtons[i].setLocation(96, buttonYPos);
            add(banButtons[i]);
            adminButtons[i] = new JButton();
            adminButtons[i].setText("Admin");
            adminButtons[i].setEnabled(false);
            adminButtons[i].setFocusable(false);
            adminButtons[i].setSize(82, 24);
            adminButtons[i].addActionListener(new IndexedEventAction(this, i));
            adminButtons[i].setLocation(160, buttonYPos);
            add(adminButtons[i]);
            kickOutButtons[i] = new JButton();
            kickOutButtons[i].setText("Kick out");
            kickOutButtons[i].setEnabled(false);
            kickOutButtons[i].setFocusable(false);
            kickOutButtons[i].setSize(82, 24);
            kickOutButtons[i].addActionListener(new IndexedForwarder(this, i));
            kickOutButtons[i].setLocation(12, buttonYPos);
            add(kickOutButtons[i]);
            joinedPcLabels[i] = new JLabel();
            joinedPcLabels[i].setText("Joined PC " + (i + 1));
            joinedPcLabels[i].setEnabled(false);
            joinedPcLabels[i].setSize(400, 22);
            joinedPcLabels[i].setLocation(254, buttonYPos);
            add(joinedPcLabels[i]);
            buttonYPos += 26;
        }
        // Create chat input field
        chatInputField = new JTextField(new BracketSafeDocument(80), null, 0);
        // A JTextField fires its action listeners when Enter is pressed, so Enter in the input and
        // the send button both trigger a send.
        chatInputField.addActionListener(new MenuActionForwarder(this));
        // Create send button
        sendButton = new JButton("Send");
        sendButton.setFocusable(false);
        sendButton.addActionListener(new ButtonActionForwarder(this));
        // Create tabbed pane
        tabbedPane = new JTabbedPane();
        // Listener for tab changes
        tabbedPane.addChangeListener(new TabFocusListener(this));
        /// Create log panel
        logPanel = new JPanel(new GridBagLayout());
        // Add components to the logPanel JPanel
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.5;
        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.gridy = 0;
        // Row 0 holds import, export and clear with equal weight; row 1 is the log spanning all
        // three columns; row 2 has send in column 0 and the input spanning columns 1 and 2.
        logPanel.add(importLogButton, constraints);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.5;
        constraints.gridwidth = 1;
        constraints.gridx = 1;
        constraints.gridy = 0;
        logPanel.add(exportLogButton, constraints);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.5;
        constraints.gridwidth = 1;
        constraints.gridx = 2;
        constraints.gridy = 0;
        logPanel.add(clearLogButton, constraints);
        constraints.fill = GridBagConstraints.BOTH;
        // Internal padding makes the log area at least its minimum height plus 155 pixels.
        constraints.ipady = 155;
        constraints.weightx = 0.0;
        constraints.gridwidth = 3;
        constraints.gridx = 0;
        constraints.gridy = 1;
        logPanel.add(logScrollPane, constraints);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Reset because the shared constraints still carry the 155-pixel padding from the log
        // area.
        constraints.ipady = 0;
        constraints.ipadx = 0;
        constraints.weightx = 0.5;
        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.insets = new Insets(0, 0, 0, 0);
        logPanel.add(sendButton, constraints);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.ipady = 0;
        constraints.weightx = 0.5;
        constraints.gridwidth = 2;
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.insets = new Insets(0, 0, 0, 0);
        logPanel.add(chatInputField, constraints);
        // Add log panel to tabbed pane
        tabbedPane.addTab("<html><body style=\"margin:2px 7px;\">Log</body></html>", null, logPanel, null);
        /// Create panel for ban lists
        tempBanLabel = new JLabel("<html><body style=\"margin:4px;\">Temporary bans:</body></html>", SwingConstants.CENTER);
        tempBanLabel.setBackground(new Color(235, 176, 62));
        tempBanLabel.setForeground(new Color(0, 0, 0));
        tempBanLabel.setOpaque(true);
        permBanLabel = new JLabel("<html><body style=\"margin:4px;\">Permanent bans:</body></html>", SwingConstants.CENTER);
        permBanLabel.setBackground(new Color(255, 60, 0));
        permBanLabel.setForeground(new Color(0, 0, 0));
        permBanLabel.setOpaque(true);
        // GridLayout with zero rows and two columns puts the two headings side by side with
        // 4-pixel gaps.
        JPanel tempPermBanPanel = new JPanel(new GridLayout(0, 2, 4, 4));
        tempPermBanPanel.add(tempBanLabel);
        tempPermBanPanel.add(permBanLabel);
        JPanel subPanelBanLeft = new JPanel(new GridLayout(0, 2));
        subPanelBanLeft.add(removeTempBanButton);
        subPanelBanLeft.add(banPermanentlyButton);
        JPanel panelBanLeft = new JPanel(new BorderLayout());
        // In each half the buttons sit at the bottom edge while the list's scroll pane takes the
        // centre and all remaining space.
        panelBanLeft.add(subPanelBanLeft, BorderLayout.PAGE_END);
        panelBanLeft.add(tempBanScrollPane);
        JPanel subPanelBanRight = new JPanel(new GridLayout(0, 2));
        subPanelBanRight.add(removePermBanButton);
        subPanelBanRight.add(refreshBansButton);
        JPanel panelBanRight = new JPanel(new BorderLayout());
        panelBanRight.add(subPanelBanRight, BorderLayout.PAGE_END);
        panelBanRight.add(permBanScrollPane);
        JPanel tempPermPanel = new JPanel(new GridLayout(0, 2));
        tempPermPanel.add(panelBanLeft);
        tempPermPanel.add(panelBanRight);
        // Create bans panel
        bansPanel = new JPanel(new BorderLayout());
        bansPanel.add(tempPermBanPanel, BorderLayout.PAGE_START);
        bansPanel.add(tempPermPanel);
        // Add bans panel to tabbed pane
        tabbedPane.addTab("<html><body style=\"margin:2px 7px;\">Bans</body></html>", null, bansPanel, null);
        /// Create panel for admin lists
        tempAdminLabel = new JLabel("<html><body style=\"margin:4px;\">Temporary admins:</body></html>", SwingConstants.CENTER);
        tempAdminLabel.setBackground(new Color(235, 136, 62));
        tempAdminLabel.setForeground(new Color(0, 0, 0));
        tempAdminLabel.setOpaque(true);
        permAdminLabel = new JLabel("<html><body style=\"margin:4px;\">Permanent admins:</body></html>", SwingConstants.CENTER);
        permAdminLabel.setBackground(new Color(238, 170, 0));
        permAdminLabel.setForeground(new Color(0, 0, 0));
        permAdminLabel.setOpaque(true);
        // The admin tab copies the ban tab's structure: colour headings above, two list halves
        // below, each with its buttons along the bottom.
        JPanel tempPermAdminPanel = new JPanel(new GridLayout(0, 2, 4, 4));
        tempPermAdminPanel.add(tempAdminLabel);
        tempPermAdminPanel.add(permAdminLabel);
        JPanel subPanelAdminLeft = new JPanel(new GridLayout(0, 2));
        subPanelAdminLeft.add(removeAdminButton);
        subPanelAdminLeft.add(adminPermanentlyButton);
        JPanel panelAdminLeft = new JPanel(new BorderLayout());
        panelAdminLeft.add(subPanelAdminLeft, BorderLayout.PAGE_END);
        panelAdminLeft.add(tempAdminScrollPane);
        JPanel subPanelAdminRight = new JPanel(new GridLayout(0, 2));
        subPanelAdminRight.add(removePermAdminButton);
        subPanelAdminRight.add(refreshAdminsButton);
        JPanel panelAdminRight = new JPanel(new BorderLayout());
        panelAdminRight.add(subPanelAdminRight, BorderLayout.PAGE_END);
        panelAdminRight.add(permAdminScrollPane);
        JPanel tempPermAdminPanelTwo = new JPanel(new GridLayout(0, 2));
        tempPermAdminPanelTwo.add(panelAdminLeft);
        tempPermAdminPanelTwo.add(panelAdminRight);
        // Create admins panel
        adminsPanel = new JPanel(new BorderLayout());
        adminsPanel.add(tempPermAdminPanel, BorderLayout.PAGE_START);
        adminsPanel.add(tempPermAdminPanelTwo);
        // Add admins panel to tabbed pane
        tabbedPane.addTab("<html><body style=\"margin:2px 7px;\">Admins</body></html>", null, adminsPanel, null);
        // Create countdown label
        countdownLabel = new JLabel("Countdown (seconds):");
        // Create countdown value
        SpinnerNumberModel model = new SpinnerNumberModel(6, 0, 99, 2);
        countdownSpinner = new JSpinner(model);
        countdownSpinner.setFocusable(false);
        // Add listener to the countdown spinner
        countdownSpinner.addChangeListener(new SpinnerChangeListener(this));
        JSpinner.NumberEditor editor = (JSpinner.NumberEditor) countdownSpinner.getEditor();
        JFormattedTextField textField = editor.getTextField();
        NumberFormatter formatter = (NumberFormatter) textField.getFormatter();
        // With invalid edits disallowed, keystrokes that would not produce a valid number are
        // rejected instead of being accepted and reverted later.
        formatter.setAllowsInvalid(false);
        // Create AFK time-out label
        afkLabel = new JLabel("AFK Time-out (minutes):");
        // Create AFK time-out value
        afkComboBox = new JComboBox();
        afkComboBox.setFocusable(false);
        // Index 0 holds the infinity entry and is the initial choice; the other entries run from 4
        // to 30 in steps of 2.
        afkComboBox.setModel(new DefaultComboBoxModel(new String[]{"∞", "4", "6", "8", "10", "12", "14", "16", "18", "20", "22", "24", "26", "28", "30"}));
        afkComboBox.setSelectedIndex(0);
        // Add listener to the AFK time-out field
        afkComboBox.addActionListener(new SlotCountListener(this));
        // Create maximum clients label
        maxConnectionsLabel = new JLabel();
        // Create maximum clients value field
        maxConnectionsComboBox = new JComboBox();
        maxConnectionsLabel.setText("Max. number of connected computers:");
        maxConnectionsComboBox.setFocusable(false);
        // The choices are the numbers 2 to maxPlayers, so the array holds maxPlayers - 1 entries.
        // With maxPlayers 6 it holds "2" to "6".
        final String[] maxClients = new String[Main.maxPlayers - 1];
        for (int i = 2; i <= Main.maxPlayers; i++) {
            maxClients[i - 2] = Integer.toString(i);
        }
        maxConnectionsComboBox.setModel(new DefaultComboBoxModel(maxClients));
        // Index 2 selects "4". This needs at least three entries, meaning maxPlayers of 4 or more,
        // or setSelectedIndex throws.
        maxConnectionsComboBox.setSelectedIndex(2);
        // Add listener to the maximum clients field
        maxConnectionsComboBox.addActionListener(new MaxClientsListener(this));
        // Create latency limit label
        latencyLabel = new JLabel();
        // Create latency limit value
        latencyComboBox = new JComboBox();
        latencyComboBox.setFocusable(false);
        latencyLabel.setText("Latency Limit:");
        // A DefaultComboBoxModel built from an array selects its first item, so the latency limit
        // starts at the infinity entry; the others run 6 to 30 in steps of 2.
        latencyComboBox.setModel(new DefaultComboBoxModel(new String[]{"∞", "6", "8", "10", "12", "14", "16", "18", "20", "22", "24", "26", "28", "30"}));
        // Add listener to the latency limit field
        latencyComboBox.addActionListener(new LatencyLimitListener(this));
        // Create room name text field
        roomNameField = new JTextField(new LimitedDocument(30), null, 0);
        // Create room name label
        roomNameLabel = new JLabel("Room name:");
        // Create room description label
        roomDescriptionLabel = new JLabel("Room description:");
        // Create room description text field
        roomDescriptionField = new JTextField(new LimitedDocument(53), null, 0);
        // Add listeners to fields
        roomNameField.addActionListener(new PrimaryActionListener(this));
        roomDescriptionField.addActionListener(new SecondaryActionListener(this));
        // Create room password field
        roomPasswordField = new JTextField(new LimitedDocument(12), null, 0);
        roomPasswordField.setEnabled(false);
        // Create room password label
        roomPasswordLabel = new JLabel("Room password:");
        roomPasswordLabel.setEnabled(false);
        // Add listener to the room password field
        roomPasswordField.addActionListener(new TertiaryActionListener(this));
        roomPasswordField.setVisible(false);
        roomPasswordLabel.setVisible(false);
        // Create password checkbox
        requirePasswordCheckBox = new JCheckBox("Required password to join this room");
        requirePasswordCheckBox.setEnabled(true);
        requirePasswordCheckBox.addActionListener(new ForwardEventSecondListener(this));
        // Create submit button
        submitButton = new JButton("Submit");
        submitButton.addActionListener(new ForwardEventThirdListener(this));
        // Create system message label
        messageLabel = new JLabel();
        messageLabel.setForeground(new Color(255, 0, 0));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText(" ");
        // Create settings panel
        settingsPanel = new JPanel();
        // GroupLayout needs both a horizontal and a vertical group naming every component; the
        // linkSize call with three combo boxes gives them the same width.
        final javax.swing.GroupLayout panelLayout = new javax.swing.GroupLayout(settingsPanel);
        // Both combo boxes get a 50 by 10 preferred size, and linking makes the connections box
        // take the same width.
        latencyComboBox.setPreferredSize(new java.awt.Dimension(50, 10));
        afkComboBox.setPreferredSize(new java.awt.Dimension(50, 10));
        panelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{countdownSpinner});
        panelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{latencyComboBox, afkComboBox, maxConnectionsComboBox});
        settingsPanel.setLayout(panelLayout);
        panelLayout.setAutoCreateGaps(true);
        panelLayout.setAutoCreateContainerGaps(true);
        // In these addComponent calls -2 is GroupLayout.PREFERRED_SIZE and -1 is DEFAULT_SIZE, so
        // (field, -2, 129, -2) fixes a component at 129 pixels. The name and description fields
        // are fixed at 450, and the submit button is 372 wide and kept 75 pixels from the trailing
        // edge.
        panelLayout.setHorizontalGroup(panelLayout.createSequentialGroup()
                .addGap(15)
                .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                        .addGroup(panelLayout.createSequentialGroup()
                                .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(roomDescriptionLabel)
                                        .addComponent(roomNameLabel)
                                )
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                        .addComponent(roomDescriptionField, 450, 450, 450)
                                        .addComponent(roomNameField, 450, 450, 450)
                                )
                        )
                        .addGroup(panelLayout.createSequentialGroup()
                                .addGap(21, 21, 21)
                                .addComponent(roomPasswordLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(roomPasswordField, -2, 129, -2)
                        )
                        .addGroup(panelLayout.createSequentialGroup()
                                .addComponent(maxConnectionsLabel)
                                .addComponent(maxConnectionsComboBox)
                                .addGap(45, 45, 45)
                                .addComponent(latencyLabel)
                                .addComponent(latencyComboBox)
                        )
                        .addGroup(panelLayout.createSequentialGroup()
                                .addComponent(countdownLabel)
                                .addComponent(countdownSpinner)
                                .addGap(45, 45, 45)
                                .addComponent(afkLabel)
                                .addComponent(afkComboBox)
                        )
                        .addComponent(requirePasswordCheckBox, -1, 541, Short.MAX_VALUE)
                        .addGroup(panelLayout.createSequentialGroup()
                                .addComponent(messageLabel, -1, 551, Short.MAX_VALUE)
                                .addContainerGap()
                        )
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, panelLayout.createSequentialGroup()
                                .addComponent(submitButton, -2, 372, -2)
                                .addGap(75, 75, 75)
                        )
                )
        );
        // The 0 to 300 pixel gaps around the message label, preferring 100, let the space above
        // the submit button grow and shrink as the window is resized.
        panelLayout.setVerticalGroup(panelLayout.createSequentialGroup()
                .addGap(0)
                .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(roomNameLabel)
                        .addComponent(roomNameField, -2, -1, -2)
                )
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(roomDescriptionField, -2, -1, -2)
                        .addComponent(roomDescriptionLabel)
                )
                .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(maxConnectionsLabel)
                        .addComponent(maxConnectionsComboBox)
                        .addComponent(latencyLabel)
                        .addComponent(latencyComboBox)
                )
                .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(countdownLabel)
                        .addComponent(countdownSpinner)
                        .addComponent(afkLabel)
                        .addComponent(afkComboBox)
                )
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(requirePasswordCheckBox)
                .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(roomPasswordLabel)
                        .addComponent(roomPasswordField, -2, -1, -2)
                )
                .addGap(0, 100, 300)
                .addComponent(messageLabel, -1, -1, Short.MAX_VALUE)
                .addGap(0, 100, 300)
                .addComponent(submitButton)
        );
        // Add settings panel to tabbed pane
        tabbedPane.addTab("<html><body style=\"margin:2px 7px;\">Settings</body></html>", null, settingsPanel, null);
        // Set tabbed pane properties
        tabbedPane.setLocation(12, 65);
        // Placed at (12, 65) with a height of 266, the pane ends at y 331, just above the first
        // slot row at y 339.
        tabbedPane.setSize(610, 266);
        // Disable tab borders
        UIManager.getDefaults().put("TabbedPane.contentBorderInsets", new Insets(0, 0, 0, 0));
        UIManager.getDefaults().put("TabbedPane.tabsOverlapBorder", Boolean.TRUE);
        UIManager.getDefaults().put("TabbedPane.selected", Color.RED);
        // Add tabbed pane to frame
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        add(tabbedPane);
        // A null layout is what makes the setLocation and setSize calls above decide the position
        // and size of the directly added components.
        getContentPane().setLayout(null);
        pack();
        // Focus on input after displaying
        chatInputField.requestFocusInWindow();
        // clearLog writes the header line into the new log; the two loads then fill the permanent
        // list models from rsban and rsadmin.
        clearLog();
        loadBanList();
        loadAdminList();
    }

    /**
     * Reads rsadmin from the working directory as UTF-8, trims each line and adds it if it is
     * non-empty and shorter than 40 characters, so a 40-character name is skipped. The model is
     * not cleared first, so each call appends to what it already holds. A missing file or read
     * error ends the loop silently, keeping whatever was added so far.
     */
    final void loadAdminList() {
        try {
            // Read admin list from file
            BufferedReader bReader = new BufferedReader(new InputStreamReader(new FileInputStream("rsadmin"), "UTF-8"));
            String row;
            while ((row = bReader.readLine()) != null) {
                // Trim current row
                row = row.trim();
                if (!row.equals("") && row.length() < 40) {
                    // Add new row to list model
                    permAdminModel.addElement(row);
                }
            }
            // Close file operations
            bReader.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Same reading rules as loadAdminList, but from rsban into permBanModel: trimmed, non-empty
     * lines under 40 characters, appended to the model without clearing it.
     */
    final void loadBanList() {
        try {
            // Read ban list from file
            BufferedReader bReader = new BufferedReader(new InputStreamReader(new FileInputStream("rsban"), "UTF-8"));
            String row;
            while ((row = bReader.readLine()) != null) {
                // Trim current row
                row = row.trim();
                if (!row.equals("") && row.length() < 40) {
                    // Add new row to list model
                    permBanModel.addElement(row);
                }
            }
            // Close file operations
            bReader.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Looks only in the temporary ban list for an exact, case-sensitive match of the slot's name;
     * if found, it returns without logging or disconnecting. Otherwise the name is added and
     * logged under Main.stateLock, and the disconnect and caret move happen after the lock is
     * released.
     */
    protected final void onServerBanRequest(final int clientIndex) {
        // Add the player to the temporary ban list
        synchronized (Main.stateLock) {
            for (int i = 0; i < tempBanList.getModel().getSize(); i++) {
                final String currentElement = tempBanList.getModel().getElementAt(i).toString();
                // Check if player is already banned
                if (currentElement.equals(Main.rooms[clientIndex].name)) {
                    return;
                }
            }
            tempBanModel.addElement(Main.rooms[clientIndex].name);
            appendLog("Server is trying to ban " + Main.rooms[clientIndex].name, true);
        }
        // Disconnect player
        RoomServer.disconnect(clientIndex);
        // Moving the caret to 0 scrolls the log back to the top, undoing the scroll to the end
        // that appendLog just did.
        logArea.setCaretPosition(0);
    }

    /**
     * With a button event it toggles the slot's admin state; with a null evt it can only grant,
     * since a name already on either list leaves the method with nothing changed. Removal clears
     * Main.rooms[clientIndex].admin, informs the player, logs and redraws the row. A name on
     * neither list is added as a temporary admin whatever evt is.
     */
    protected final void toggleAdmin(final ActionEvent evt, final int clientIndex) {
        // Toggle the admin role of the player in the given slot
        synchronized (Main.stateLock) {
            final String username = Main.rooms[clientIndex].name;
            for (int i = 0; i < tempAdminList.getModel().getSize(); i++) {
                final String currentElement = tempAdminList.getModel().getElementAt(i).toString();
                if (currentElement.equals(username)) {
                    if (evt == null) {
                        return;
                    }
                    Main.rooms[clientIndex].admin = false;
                    Main.rooms[clientIndex].controller.sendSystemMessage("You are no longer admin.");
                    appendLog(Main.rooms[clientIndex].name + " is no longer admin.", true);
                    tempAdminModel.remove(i);
                    refreshClientRow(clientIndex);
                    return;
                }
            }
            for (int i = 0; i < permAdminList.getModel().getSize(); i++) {
                final String currentElement = permAdminList.getModel().getElementAt(i).toString();
                if (currentElement.equals(username)) {
                    if (evt == null) {
                        return;
                    }
                    // Rebuilds rsadmin without the name: every trimmed line not equal to username
                    // is copied to rsadmin.tmp, joined by CRLF with no trailing newline. Lines A,
                    // B, C with B removed become "A\r\nC". If rsadmin is missing, the thrown
                    // exception skips the file work but the in-memory removal below still runs.
                    try {
                        // Remove entry from rsadmin
                        final File oldFile = new File("rsadmin");
                        if (!oldFile.exists()) {
                            throw new Exception();
                        }
                        int count = 0;
                        BufferedWriter bWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("rsadmin.tmp"), "UTF-8"));
                        BufferedReader bReader = new BufferedReader(new InputStreamReader(new FileInputStream("rsadmin"), "UTF-8"));
                        String row;
                        while ((row = bReader.readLine()) != null) {
                            row = row.trim();
                            if (!username.equals(row)) {
                                bWriter.write((count > 0 ? "\r\n" : "") + row);
                                count += 1;
                            }
                        }
                        bWriter.close();
                        bReader.close();
                        // Replace rsadmin with rsadmin.tmp
                        final File newFile = new File("rsadmin.tmp");
                        // The temporary file is given the original's name only after the original
                        // has been deleted.
                        oldFile.delete();
                        newFile.renameTo(oldFile);
                    } catch (Exception ignored) {
                    }
                    Main.rooms[clientIndex].admin = false;
                    Main.rooms[clientIndex].controller.sendSystemMessage("You are no longer admin.");
                    appendLog(Main.rooms[clientIndex].name + " is no longer admin.", true);
                    permAdminModel.remove(i);
                    refreshClientRow(clientIndex);
                    return;
                }
            }
            // The player is on neither list, so they become a temporary admin. The slot's admin
            // flag is set true, and refreshClientRow then shows the Unadmin label.
            tempAdminModel.addElement(Main.rooms[clientIndex].name);
            Main.rooms[clientIndex].admin = true;
            refreshClientRow(clientIndex);
            Main.rooms[clientIndex].controller.sendSystemMessage("You have been made admin.");
            appendLog(Main.rooms[clientIndex].name + " is now admin.", true);
        }
    }

    /**
     * Shows a label and a 10-column password field with OK and Cancel buttons. showOptionDialog
     * returns the index of the chosen button, and OK is index 0, which matches OK_OPTION. Cancel
     * or closing the dialog returns null; OK returns the typed text, which may be empty.
     */
    final String askPassword(final String text, final String title, boolean simpleBtns) {
        final Object[] texts;
        if (Main.language.equals("en")) {
            texts = new Object[]{"<html><body style=\"color:rgb(0,0,0);margin:0px 19px;\">Ok</body></html>", "<html><body style=\"margin:0px 20px;\">Cancel</body></html>"};
        } else {
            texts = new Object[]{"<html><body style=\"color:rgb(0,0,0);margin:0px 19px;\">好</body></html>", "<html><body style=\"margin:0px 19px;\">取消</body></html>"};
        }
        JPanel panel = new JPanel();
        JLabel label = new JLabel(text);
        panel.add(label);
        JPasswordField passwordField = new JPasswordField(10);
        panel.add(passwordField);
        if (JOptionPane.showOptionDialog(this, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, texts, texts[0]) == JOptionPane.OK_OPTION) {
            return passwordField.getText();
        }
        return null;
    }

    /**
     * Intermediate events while a selection is still being dragged are ignored; a selected index
     * of -1 means nothing is selected, which disables both buttons together.
     */
    public final void updateTempBanButtons(ListSelectionEvent evt) {
        if (!evt.getValueIsAdjusting()) {
            if (tempBanList.getSelectedIndex() == -1) {
                removeTempBanButton.setEnabled(false);
                banPermanentlyButton.setEnabled(false);
            } else {
                removeTempBanButton.setEnabled(true);
                banPermanentlyButton.setEnabled(true);
            }
        }
    }

    /**
     * Same pattern for the permanent ban list, which has a single remove button to switch.
     */
    public final void updatePermBanButton(ListSelectionEvent evt) {
        if (!evt.getValueIsAdjusting()) {
            if (permBanList.getSelectedIndex() == -1) {
                removePermBanButton.setEnabled(false);
            } else {
                removePermBanButton.setEnabled(true);
            }
        }
    }

    /**
     * Both temporary-admin buttons follow the list's selection: enabled when at least one entry is
     * selected, disabled when none is.
     */
    public final void updateAdminButtons(ListSelectionEvent evt) {
        if (!evt.getValueIsAdjusting()) {
            if (tempAdminList.getSelectedIndex() == -1) {
                removeAdminButton.setEnabled(false);
                adminPermanentlyButton.setEnabled(false);
            } else {
                removeAdminButton.setEnabled(true);
                adminPermanentlyButton.setEnabled(true);
            }
        }
    }

    /**
     * The permanent-admin remove button is the only control tied to that list's selection.
     */
    public final void updatePermAdminButton(ListSelectionEvent evt) {
        if (!evt.getValueIsAdjusting()) {
            if (permAdminList.getSelectedIndex() == -1) {
                removePermAdminButton.setEnabled(false);
            } else {
                removePermAdminButton.setEnabled(true);
            }
        }
    }

    /**
     * Trims both fields and writes the trimmed text back, then checks in order: empty name (only
     * when Main.forumFlag is set), square brackets in the name, name length over 30, brackets in
     * the description, description length over 80. The first failure puts its message in
     * messageLabel and returns without changing anything.
     */
    public final void applyRoomSettings() {
        messageLabel.setText(" ");
        roomNameField.setText(roomNameField.getText().trim());
        roomDescriptionField.setText(roomDescriptionField.getText().trim());
        if (roomNameField.getText().isEmpty() && Main.forumFlag) {
            messageLabel.setText(Main.serverFrame.roomNameMissingText);
            return;
        }
        // The pattern accepts any text without square brackets, including an empty one, so "Room
        // [1]" is rejected and "Room 1" passes.
        if (!roomNameField.getText().matches("^[^\\[\\]]*$")) {
            messageLabel.setText(Main.serverFrame.roomNameCharsText);
            return;
        }
        if (roomNameField.getText().length() > 30) {
            messageLabel.setText(Main.serverFrame.roomNameLengthText);
            return;
        }
        if (!roomDescriptionField.getText().matches("^[^\\[\\]]*$")) {
            messageLabel.setText(Main.serverFrame.descriptionCharsText);
            return;
        }
        if (roomDescriptionField.getText().length() > 80) {
            messageLabel.setText(Main.serverFrame.descriptionLengthText);
            return;
        }
        // Main's values, the title and the address label change only when the name or the
        // description differs from what is stored, so resubmitting the same text does nothing
        // more.
        if (!Main.roomName.equals(roomNameField.getText()) || !Main.roomDescription.equals(roomDescriptionField.getText())) {
            Main.roomName = roomNameField.getText();
            Main.roomDescription = roomDescriptionField.getText();
            updateTitle(false);
            if (Main.language.equals("en")) {
                addressLabel.setText(Main.roomName + "     Local IP: " + Main.localIp + "     Public IP: " + Main.publicIp + "     Port: " + Main.serverPort + ", " + (Main.serverPort + 1));
            } else {
                addressLabel.setText(Main.roomName + "     內網 IP: " + Main.localIp + "     真實 IP: " + Main.publicIp + "     通訊埠 Port: " + Main.serverPort + ", " + (Main.serverPort + 1));
            }
            // Publish the updated room description when the room is listed
            if (Main.forumFlag) {
                try {
                    Main.registerRoom();
                } catch (Exception ex) {
                    Main.logToChatWindow("------ There was an error at updating the room description. ------");
                }
            }
        }
    }

    /**
     * The checks run only while the checkbox is selected: an empty password gives the missing
     * message, and any character outside letters, digits, space and ' , . ! + - _ * = ( ) & : ; ~
     * gives the characters message. On either failure Main's values stay unchanged; "pa ss!"
     * passes and "p@ss" fails.
     */
    public final void validatePassword() {
        messageLabel.setText(" ");
        if (requirePasswordCheckBox.isSelected() && roomPasswordField.getText().isEmpty()) {
            messageLabel.setText(Main.serverFrame.passwordMissingText);
            return;
        }
        if (requirePasswordCheckBox.isSelected() && !roomPasswordField.getText().matches("^[a-zA-Z0-9 ',.!+\\-_*=()&:;~]*$")) {
            messageLabel.setText(Main.serverFrame.passwordCharsText);
            return;
        }
        // The typed text is stored in Main.joinPassword. Main.passwordRequired holds "1" when a
        // password is required and "0" when not.
        Main.joinPassword = roomPasswordField.getText();
        if (requirePasswordCheckBox.isSelected()) {
            Main.passwordRequired = "1";
        } else {
            Main.passwordRequired = "0";
        }
    }

    /**
     * With add false a room named Lobby gives "Lobby - " followed by Main.TITLE; add true puts
     * "Hanged " in front.
     */
    public final void updateTitle(boolean add) {
        setTitle((add ? "Hanged " : "") + Main.roomName + " - " + Main.TITLE);
    }

    /**
     * Returns at once if rsban does not exist, leaving the list untouched. Selected indices come
     * in increasing order and each removal shifts later entries down one, hence the "- i":
     * selection 1, 3, 4 removes indices 1, 2 and 2. rsban is then rewritten without any line equal
     * to a removed name.
     */
    static void removePermBans(ChatServerWindow window, ActionEvent evt) {
        try {
            final File oldFile = new File("rsban");
            if (!oldFile.exists()) {
                return;
            }
            BufferedWriter bWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("rsban.tmp"), "UTF-8"));
            BufferedReader bReader = new BufferedReader(new InputStreamReader(new FileInputStream("rsban"), "UTF-8"));
            int[] selectedIndices = window.permBanList.getSelectedIndices();
            ArrayList<String> removedNames = new ArrayList<>();
            for (int i = 0; i < selectedIndices.length; i++) {
                // The name is read before the entry is removed so it can be filtered from the file
                // below.
                removedNames.add(window.permBanList.getModel().getElementAt(selectedIndices[i] - i).toString());
                window.permBanModel.remove(selectedIndices[i] - i);
            }
            int count = 0;
            String row;
            // Every trimmed line whose text matches a removed name is dropped, so duplicate lines
            // of that name all disappear.
            while ((row = bReader.readLine()) != null) {
                String trimmed = row.trim();
                if (!removedNames.contains(trimmed)) {
                    bWriter.write((count > 0 ? "\r\n" : "") + trimmed);
                    count++;
                }
            }
            bWriter.close();
            bReader.close();
            // Replace rsban with rsban.tmp
            final File newFile = new File("rsban.tmp");
            oldFile.delete();
            newFile.renameTo(oldFile);
        } catch (Exception ignored) {
        }
    }

    /**
     * Temporary bans exist only in the model, so no file is touched; the same index shift as in
     * removePermBans is applied.
     */
    static void removeTempBans(ChatServerWindow window, ActionEvent evt) {
        int[] selectedIndices = window.tempBanList.getSelectedIndices();
        for (int i = 0; i < selectedIndices.length; i++) {
            window.tempBanModel.remove(selectedIndices[i] - i);
        }
    }

    /**
     * Moves the selected temporary bans into the permanent list and appends to rsban the names not
     * already stored there.
     */
    static void banPermanently(ChatServerWindow window, ActionEvent evt) {
        try {
            File file = new File("rsban");
            // Opening the appending writer first creates rsban when it is missing, so the reader
            // on the next line finds the file.
            BufferedWriter bWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("rsban", true), "UTF-8"));
            BufferedReader bReader = new BufferedReader(new InputStreamReader(new FileInputStream("rsban"), "UTF-8"));
            synchronized (Main.stateLock) {
                // Read the stored names once so every selected name is checked against the whole file
                ArrayList<String> storedNames = new ArrayList<>();
                String row;
                while ((row = bReader.readLine()) != null) {
                    storedNames.add(row.trim());
                }
                int[] selectedIndices = window.tempBanList.getSelectedIndices();
                int moved = 0;
                for (int i = 0; i < selectedIndices.length; i++) {
                    String name = window.tempBanList.getModel().getElementAt(selectedIndices[i] - moved).toString();
                    if (!storedNames.contains(name)) {
                        // A name is written without a leading CRLF only when it is the first
                        // selected entry and the file is empty; otherwise it is preceded by CRLF.
                        // An empty file with two new names ends as "X\r\nY".
                        bWriter.write((moved <= 0 && file.length() == 0L ? "" : "\r\n") + name);
                    }
                    // The name is added to the permanent model even when the file already held it,
                    // and removed from the temporary model using the same index shift as the other
                    // removal loops.
                    window.permBanModel.addElement(name);
                    window.tempBanModel.remove(selectedIndices[i] - moved);
                    moved++;
                }
            }
            bReader.close();
            bWriter.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Like removePermBans, but each removed name also demotes matching players: every started slot
     * with that exact name gets its admin flag cleared, its button caption reset to adminText, a
     * system message and a log line. It returns without changes if rsadmin is missing.
     */
    static void removePermAdmins(ChatServerWindow window, ActionEvent evt) {
        try {
            final File oldFile = new File("rsadmin");
            if (!oldFile.exists()) {
                return;
            }
            BufferedWriter bWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("rsadmin.tmp"), "UTF-8"));
            BufferedReader bReader = new BufferedReader(new InputStreamReader(new FileInputStream("rsadmin"), "UTF-8"));
            int[] selectedIndices = window.permAdminList.getSelectedIndices();
            ArrayList<String> removedNames = new ArrayList<>();
            for (int i = 0; i < selectedIndices.length; i++) {
                String name = window.permAdminList.getModel().getElementAt(selectedIndices[i] - i).toString();
                removedNames.add(name);
                for (int slot = 0; slot < Main.maxPlayers; slot++) {
                    if (Main.rooms[slot].started && Main.rooms[slot].name.equals(name)) {
                        Main.rooms[slot].admin = false;
                        // Only the caption is set here; refreshClientRow is not called, so the
                        // rest of the row is left as it was.
                        window.adminButtons[slot].setText(window.adminText);
                        Main.rooms[slot].controller.sendSystemMessage("You are no longer admin.");
                        window.appendLog(Main.rooms[slot].name + " is no longer admin.", true);
                    }
                }
                window.permAdminModel.remove(selectedIndices[i] - i);
            }
            int count = 0;
            String row;
            while ((row = bReader.readLine()) != null) {
                String trimmed = row.trim();
                if (!removedNames.contains(trimmed)) {
                    bWriter.write((count > 0 ? "\r\n" : "") + trimmed);
                    count++;
                }
            }
            bWriter.close();
            bReader.close();
            // Replace rsadmin with rsadmin.tmp
            final File newFile = new File("rsadmin.tmp");
            oldFile.delete();
            newFile.renameTo(oldFile);
        } catch (Exception ignored) {
        }
    }

    /**
     * Memory-only counterpart of removePermAdmins: for each selected name, every started slot with
     * that name is demoted and informed, then the entry is removed with the usual index shift.
     */
    static void removeTempAdmins(ChatServerWindow window, ActionEvent evt) {
        int[] selectedIndices = window.tempAdminList.getSelectedIndices();
        for (int i = 0; i < selectedIndices.length; i++) {
            String name = Main.chatWindow.tempAdminList.getModel().getElementAt(selectedIndices[i] - i).toString();
            for (int slot = 0; slot < Main.maxPlayers; slot++) {
                if (Main.rooms[slot].started && Main.rooms[slot].name.equals(name)) {
                    Main.rooms[slot].admin = false;
                    window.adminButtons[slot].setText(window.adminText);
                    Main.rooms[slot].controller.sendSystemMessage("You are no longer admin.");
                    window.appendLog(Main.rooms[slot].name + " is no longer admin.", true);
                }
            }
            window.tempAdminModel.remove(selectedIndices[i] - i);
        }
    }

    /**
     * Moves the selected temporary admins into the permanent list and appends names not yet in
     * rsadmin, with the same file and separator rules as banPermanently. Main.rooms is not
     * touched, so connected players keep their current admin flag and button caption.
     */
    static void adminPermanently(ChatServerWindow window, ActionEvent evt) {
        try {
            File file = new File("rsadmin");
            // As in banPermanently, the appending writer is opened first so rsadmin exists before
            // it is read.
            BufferedWriter bWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("rsadmin", true), "UTF-8"));
            BufferedReader bReader = new BufferedReader(new InputStreamReader(new FileInputStream("rsadmin"), "UTF-8"));
            synchronized (Main.stateLock) {
                // Read the stored names once so every selected name is checked against the whole file
                ArrayList<String> storedNames = new ArrayList<>();
                String row;
                while ((row = bReader.readLine()) != null) {
                    storedNames.add(row.trim());
                }
                int[] selectedIndices = window.tempAdminList.getSelectedIndices();
                int moved = 0;
                for (int i = 0; i < selectedIndices.length; i++) {
                    String name = window.tempAdminList.getModel().getElementAt(selectedIndices[i] - moved).toString();
                    if (!storedNames.contains(name)) {
                        bWriter.write((moved <= 0 && file.length() == 0L ? "" : "\r\n") + name);
                    }
                    window.permAdminModel.addElement(name);
                    window.tempAdminModel.remove(selectedIndices[i] - moved);
                    moved++;
                }
            }
            bReader.close();
            bWriter.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * The mouse event is not examined; any press on the help label opens the forum through Main.
     */
    static void openHelp(ChatServerWindow window, MouseEvent evt) {
        Main.openForum();
    }

    /**
     * The dialog's initial button is No (texts[1]). Yes is index 0, which equals YES_OPTION, and
     * only that choice clears the log.
     */
    static void confirmClearLog(ChatServerWindow window, ActionEvent evt) {
        if (Main.language.equals("en")) {
            Object[] texts = {"<html><body style=\"margin:0px 19px;\">Yes</body></html>", "<html><body style=\"color:rgb(0,0,0);margin:0px 20px;\">No</body></html>"};
            if (JOptionPane.showOptionDialog(window, "Are you sure that you want to clear the log?", "Clear log?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, texts, texts[1]) == JOptionPane.YES_OPTION) {
                window.clearLog();
            }
            return;
        }
        Object[] texts = {"<html><body style=\"margin:0px 19px;\">是</body></html>", "<html><body style=\"color:rgb(0,0,0);margin:0px 19px;\">否</body></html>"};
        if (JOptionPane.showOptionDialog(window, "確定清除記錄？", "清除記錄?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, texts, texts[1]) == JOptionPane.YES_OPTION) {
            window.clearLog();
        }
    }

    /**
     * Asks for a password first; cancel or an empty password ends the export. A save dialog then
     * proposes a name built from the current time, and the chosen path is used exactly as given.
     */
    static void exportLog(ChatServerWindow window, ActionEvent evt) {
        // The time part of the file name uses dashes rather than the colons of log timestamps,
        // since colons are not allowed in Windows file names.
        String fileName = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss").format(new Date()) + ".rslog";
        try {
            String password = window.askPassword(Main.serverFrame.exportPasswordText, Main.serverFrame.passwordTitleText, true);
            if (password == null || "".equals(password)) {
                return;
            }
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogType(JFileChooser.SAVE_DIALOG);
            chooser.setCurrentDirectory(new File("."));
            RoomLogFileFilter filter = new RoomLogFileFilter(window);
            chooser.setFileFilter(filter);
            chooser.addChoosableFileFilter(filter);
            // Only the RoomLogFileFilter is offered, because the accept-all filter is turned off.
            chooser.setAcceptAllFileFilterUsed(false);
            chooser.setSelectedFile(new File(fileName));
            if (Main.language.equals("en")) {
                chooser.setLocale(Locale.ENGLISH);
                chooser.setApproveButtonText("<html><body style=\"color:rgb(0,0,0);\"><u>S</u>ave</body></html>");
            } else {
                chooser.setLocale(Locale.TRADITIONAL_CHINESE);
                chooser.setApproveButtonText("<html><body style=\"color:rgb(0,0,0);\">儲存(<u>S</u>)</body></html>");
            }
            chooser.updateUI();
            if (chooser.showSaveDialog(window.exportLogButton) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            String path = chooser.getSelectedFile().getPath();
            // Decrypt the buffered log and encrypt it again with the chosen password
            String plainLog = "";
            for (byte[] entry : window.logBuffer) {
                plainLog = plainLog + window.cipher.decrypt(entry);
            }
            byte[] encrypted = new AesCipher(password).encrypt(plainLog);
            FileOutputStream stream = new FileOutputStream(path);
            stream.write(encrypted);
            stream.close();
        } catch (Exception e) {
            Main.logMessage("ChatServerGUI", "Error Exporting Log!\n" + e.getMessage());
            JOptionPane.showMessageDialog(window, "Error Exporting Log!", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Opposite order to exportLog: the file is chosen and read first, then the password is asked;
     * cancel or an empty password stops without changing the log.
     */
    static void importLog(ChatServerWindow window, ActionEvent evt) {
        try {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogType(JFileChooser.OPEN_DIALOG);
            chooser.setCurrentDirectory(new File("."));
            RoomLogFileFilter filter = new RoomLogFileFilter(window);
            chooser.setFileFilter(filter);
            chooser.addChoosableFileFilter(filter);
            chooser.setAcceptAllFileFilterUsed(false);
            if (Main.language.equals("en")) {
                chooser.setLocale(Locale.ENGLISH);
                chooser.setApproveButtonText("<html><body style=\"color:rgb(0,0,0);\"><u>O</u>pen</body></html>");
            } else {
                chooser.setLocale(Locale.TRADITIONAL_CHINESE);
                chooser.setApproveButtonText("<html><body style=\"color:rgb(0,0,0);\">開啟(<u>O</u>)</body></html>");
            }
            chooser.updateUI();
            if (chooser.showOpenDialog(window.importLogButton) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            String path = chooser.getSelectedFile().getPath();
            byte[] data = Files.readAllBytes(new File(path).toPath());
            String password = window.askPassword(Main.serverFrame.importPasswordText, Main.serverFrame.passwordTitleText, true);
            if (password == null || "".equals(password)) {
                return;
            }
            // Decryption happens before the area and buffer are touched, so a wrong password or a
            // damaged file ends in the error dialog with the current log kept.
            String plainLog = new AesCipher(password).decrypt(data);
            // The imported text replaces the current log, and the buffer becomes a single
            // encrypted entry of it; later appendLog calls add entries after it, and a later
            // export joins them.
            window.logArea.setText(plainLog);
            window.logBuffer.clear();
            window.logBuffer.add(window.cipher.encrypt(plainLog));
        } catch (Exception e) {
            Main.logMessage("ChatServerGUI", "Error Importing Log!\n" + e.getMessage());
            JOptionPane.showMessageDialog(window, "Error Importing Log!", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The log line is written under Main.stateLock; the disconnect runs after the lock is
     * released, then the log is scrolled to the top.
     */
    static void kickOut(ChatServerWindow window, ActionEvent evt, int clientIndex) {
        synchronized (Main.stateLock) {
            window.appendLog("Server is trying to kick out " + Main.rooms[clientIndex].name, true);
        }
        // Disconnect player
        RoomServer.disconnect(clientIndex);
        window.logArea.setCaretPosition(0);
    }

    static void sendChatMessage(ChatServerWindow window, ActionEvent evt) {
        String text = window.chatInputField.getText();
        // Empty input sends nothing and leaves the field as it is.
        if (text != null && !text.equals("")) {
            // The message is wrapped as <chat><c>slot</c><m><![CDATA[text]]></m></chat>, with the
            // host's slot number and the raw typed text inside the CDATA section.
            RoomServer.broadcast("<chat><c>" + Main.hostSlot + "</c><m><![CDATA[" + text + "]]></m></chat>");
            window.chatInputField.setText("");
            window.chatInputField.requestFocusInWindow();
            Main.logToChatWindow("Room Host says: " + text);
            window.logArea.setCaretPosition(0);
        }
    }

    /**
     * Enables and shows the password field and label when the checkbox is selected, and disables
     * and hides them otherwise. It then runs validatePassword, so unchecking sets
     * Main.passwordRequired to "0" at once, while checking with an empty field only shows the
     * missing-password message.
     */
    static void togglePasswordField(ChatServerWindow window, ActionEvent evt) {
        window.messageLabel.setText(" ");
        if (window.requirePasswordCheckBox.isSelected()) {
            window.roomPasswordField.setEnabled(true);
            window.roomPasswordLabel.setEnabled(true);
            window.roomPasswordField.setVisible(true);
            window.roomPasswordLabel.setVisible(true);
        } else {
            window.roomPasswordField.setEnabled(false);
            window.roomPasswordLabel.setEnabled(false);
            window.roomPasswordField.setVisible(false);
            window.roomPasswordLabel.setVisible(false);
        }
        window.validatePassword();
    }

    /**
     * Applies the room name and description, then the password, then the countdown; each step runs
     * even if an earlier one reported an error.
     */
    static void submitSettings(ChatServerWindow window, ActionEvent evt) {
        window.applyRoomSettings();
        // validatePassword clears the message label, so a room name or description error is put
        // back when the password passes.
        String roomMessage = window.messageLabel.getText();
        window.validatePassword();
        if (window.messageLabel.getText().equals(" ")) {
            window.messageLabel.setText(roomMessage);
        }
        // If the spinner value is not an Integer the cast throws and the default of 6 is kept; the
        // 0 to 99 check matches the spinner's own range.
        int seconds = 6;
        try {
            seconds = (Integer) window.countdownSpinner.getValue();
        } catch (Exception ignored) {
        }
        if (seconds >= 0 && seconds < 100) {
            // Both the reset value and the running countdown are set, so the new time takes effect
            // at once and not only after the next reset.
            CommandThread.countdownReset = seconds;
            CommandThread.countdown = seconds;
        }
    }

}
