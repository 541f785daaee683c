/*
 * Builds a fixed-layout setup form and fills it from rssettings through loadSettings. On submit,
 * it checks the fields, copies them into Main's static settings and the chat window, saves them
 * and calls Main.startServer. A language change rewrites every label and the message texts held in
 * the public fields. The auth port field cannot be edited and shows the main port plus one. Enter
 * and Escape on any control in the controls array go through handleKeyPress.
 */
package chatserver;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Room setup screen: port, room name and description, language and forum listing. Submit starts
 * the servers. The values are kept in the file rssettings, beside rsban and rsadmin.
 */
public final class ServerFrame extends JFrame {

    JTextField portField;
    /**
     * Not editable; it shows the main port plus one.
     */
    JTextField nextPortField;
    JTextField roomNameField;
    JTextField roomDescriptionField;
    JComboBox languageComboBox;
    JCheckBox listOnForumCheckBox;
    JLabel messageLabel;
    JButton submitButton;
    private JButton clearButton;
    private JButton cancelButton;
    private JLabel portLabel;
    private JLabel nextPortLabel;
    private JLabel roomNameLabel;
    private JLabel roomDescriptionLabel;
    private JLabel languageLabel;
    /**
     * Controls that get the key listener and that updateControls enables again; the labels and
     * nextPortField are not in it.
     */
    private JComponent[] controls;
    private String portRangeText;
    /**
     * These public texts are rewritten by updateControls on each language change.
     */
    public String roomNameMissingText;
    public String roomNameCharsText;
    public String roomNameLengthText;
    public String descriptionCharsText;
    public String descriptionLengthText;
    public String passwordMissingText;
    public String passwordCharsText;
    public String exportPasswordText;
    public String importPasswordText;
    public String passwordTitleText;

    public ServerFrame() {
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        getContentPane().setLayout(null);
        // One listener instance is shared by every control in controls.
        KeyPressListener keyListener = new KeyPressListener(this);
        portLabel = place(new JLabel(), 60, 40, 200);
        portField = place(new JTextField(Integer.toString(Main.serverPort)), 270, 40, 120);
        portField.addActionListener(new IncrementListener(this));
        nextPortLabel = place(new JLabel(), 60, 75, 200);
        nextPortField = place(new JTextField(Integer.toString(Main.serverPort + 1)), 270, 75, 120);
        nextPortField.setEditable(false);
        roomNameLabel = place(new JLabel(), 60, 110, 200);
        // Typing is capped at 30 characters here, and submit checks the same 30 again for text set
        // in other ways.
        roomNameField = place(new JTextField(new LimitedDocument(30), null, 0), 270, 110, 300);
        roomDescriptionLabel = place(new JLabel(), 60, 145, 200);
        // Typing is capped at 53 characters here, while submit's own check allows up to 80.
        roomDescriptionField = place(new JTextField(new LimitedDocument(53), null, 0), 270, 145, 300);
        languageLabel = place(new JLabel(), 60, 180, 200);
        languageComboBox = place(new JComboBox(new String[]{"English", "中文"}), 270, 180, 120);
        // The equality check keeps the setSelectedIndex call inside updateControls from starting a
        // second rewrite.
        languageComboBox.addActionListener(e -> {
            // Index 0 selects "en"; any other index selects "zh".
            String language = languageComboBox.getSelectedIndex() == 0 ? "en" : "zh";
            if (!language.equals(Main.language)) {
                Main.language = language;
                updateControls();
            }
        });
        listOnForumCheckBox = place(new JCheckBox(), 60, 215, 500);
        messageLabel = place(new JLabel(" ", SwingConstants.CENTER), 20, 260, 600);
        messageLabel.setForeground(new Color(255, 0, 0));
        submitButton = place(new JButton(), 120, 320, 120);
        submitButton.addActionListener(new SubmitActionListener(this));
        clearButton = place(new JButton(), 260, 320, 120);
        clearButton.addActionListener(new ClearActionListener(this));
        cancelButton = place(new JButton(), 400, 320, 120);
        cancelButton.addActionListener(new CancelActionListener(this));
        controls = new JComponent[]{portField, roomNameField, roomDescriptionField, languageComboBox, listOnForumCheckBox, submitButton, clearButton, cancelButton};
        for (JComponent control : controls) {
            control.addKeyListener(keyListener);
        }
        updateControls();
    }

    private <T extends JComponent> T place(T component, int x, int y, int width) {
        component.setBounds(x, y, width, 26);
        add(component);
        return component;
    }

    /**
     * Sets every text of the frame, and the messages the chat server window shows, for
     * Main.language, and enables the controls.
     */
    public final void updateControls() {
        boolean english = Main.language.equals("en");
        // Keeps the combo box in step with Main.language, whichever way the language was set.
        languageComboBox.setSelectedIndex(english ? 0 : 1);
        if (english) {
            portLabel.setText("Port:");
            nextPortLabel.setText("Next port (auth server):");
            roomNameLabel.setText("Room name:");
            roomDescriptionLabel.setText("Room description:");
            languageLabel.setText("Language:");
            listOnForumCheckBox.setText("List this room on the forum");
            submitButton.setText("Submit");
            clearButton.setText("Clear");
            cancelButton.setText("Cancel");
            portRangeText = "The port must be a number from 1 to 65534.";
            roomNameMissingText = "Please enter a room name.";
            roomNameCharsText = "The room name must not contain [ or ].";
            roomNameLengthText = "The room name must not be longer than 30 characters.";
            descriptionCharsText = "The room description must not contain [ or ].";
            descriptionLengthText = "The room description must not be longer than 80 characters.";
            passwordMissingText = "Please enter a room password.";
            passwordCharsText = "The password may hold only letters, digits, spaces and ',.!+-_*=()&:;~";
            exportPasswordText = "Password for the exported log:";
            importPasswordText = "Password of the log file:";
            passwordTitleText = "Log password";
        } else {
            portLabel.setText("通訊埠 Port:");
            nextPortLabel.setText("下一個通訊埠:");
            roomNameLabel.setText("房間名稱:");
            roomDescriptionLabel.setText("房間簡述(非必須):");
            languageLabel.setText("語言:");
            listOnForumCheckBox.setText("在論壇列出這個房間");
            submitButton.setText("呈送");
            clearButton.setText("清除");
            cancelButton.setText("取消");
            portRangeText = "通訊埠必須是 1 至 65534 的數字。";
            roomNameMissingText = "請輸入房間名稱。";
            roomNameCharsText = "房間名稱不可含有 [ 或 ]。";
            roomNameLengthText = "房間名稱不可超過 30 個字。";
            descriptionCharsText = "房間簡述不可含有 [ 或 ]。";
            descriptionLengthText = "房間簡述不可超過 80 個字。";
            passwordMissingText = "請輸入房間密碼。";
            passwordCharsText = "密碼只可含有英文字母、數字、空格及 ',.!+-_*=()&:;~";
            exportPasswordText = "輸出記錄的密碼:";
            importPasswordText = "記錄檔的密碼:";
            passwordTitleText = "記錄密碼";
        }
        // Also enables Submit again after submit has disabled it.
        for (JComponent control : controls) {
            control.setEnabled(true);
        }
    }

    /**
     * Fills the fields from rssettings when that file exists.
     */
    public final void loadSettings() {
        File file = new File("rssettings");
        // Without the file, the constructor's defaults stay.
        if (!file.exists()) {
            return;
        }
        Properties settings = new Properties();
        try (InputStream stream = new FileInputStream(file)) {
            settings.load(stream);
        } catch (Exception e) {
            Main.logMessage("ServerFrame", "Error reading rssettings: " + e.getMessage());
            // A read error leaves every field as it was.
            return;
        }
        // A missing key keeps the current port text.
        portField.setText(settings.getProperty("port", portField.getText()));
        // Runs the port field's action with a null event right after the port text is set, so
        // IncrementListener has to accept a null event.
        new IncrementListener(this).actionPerformed(null);
        roomNameField.setText(settings.getProperty("name", ""));
        roomDescriptionField.setText(settings.getProperty("description", ""));
        // Changing the selection goes through the combo box's action listener, which updates
        // Main.language and the texts. A missing key keeps the current language.
        languageComboBox.setSelectedIndex("en".equals(settings.getProperty("language", Main.language)) ? 0 : 1);
        // Any value other than "true", ignoring case, leaves the box unchecked.
        listOnForumCheckBox.setSelected(Boolean.parseBoolean(settings.getProperty("forum", "false")));
    }

    /**
     * Stores Main's values, not the fields', so it is only correct after submit has copied them.
     */
    private void saveSettings() {
        Properties settings = new Properties();
        settings.setProperty("port", Integer.toString(Main.serverPort));
        settings.setProperty("name", Main.roomName);
        settings.setProperty("description", Main.roomDescription);
        settings.setProperty("language", Main.language);
        settings.setProperty("forum", Boolean.toString(Main.forumFlag));
        // Overwrites rssettings in the working directory. A write error is only logged and does
        // not stop the server start.
        try (OutputStream stream = new FileOutputStream("rssettings")) {
            settings.store(stream, null);
        } catch (Exception e) {
            Main.logMessage("ServerFrame", "Error writing rssettings: " + e.getMessage());
        }
    }

    /**
     * Checks the values with the rules of ChatServerWindow.applyRoomSettings and the port range,
     * then stores them and starts the servers.
     */
    public final void submit(ActionEvent evt) {
        messageLabel.setText(" ");
        // The trimmed text is written back, so the fields show exactly what is checked and saved.
        roomNameField.setText(roomNameField.getText().trim());
        roomDescriptionField.setText(roomDescriptionField.getText().trim());
        String name = roomNameField.getText();
        String description = roomDescriptionField.getText();
        boolean listed = listOnForumCheckBox.isSelected();
        // -1 stays for text that is not a number and fails the range check below.
        int port = -1;
        try {
            port = Integer.parseInt(portField.getText().trim());
        } catch (NumberFormatException ignored) {
        }
        // The first failing rule wins, in this order, and an empty name fails only when the room
        // is listed. The upper bound of 65534 keeps port + 1, the auth port, within the 65535 port
        // limit.
        String error = name.isEmpty() && listed ? roomNameMissingText
                : !name.matches("^[^\\[\\]]*$") ? roomNameCharsText
                : name.length() > 30 ? roomNameLengthText
                : !description.matches("^[^\\[\\]]*$") ? descriptionCharsText
                : description.length() > 80 ? descriptionLengthText
                : port < 1 || port > 65534 ? portRangeText
                : null;
        if (error != null) {
            messageLabel.setText(error);
            return;
        }
        Main.roomName = name;
        Main.roomDescription = description;
        Main.serverPort = port;
        nextPortField.setText(Integer.toString(port + 1));
        Main.forumFlag = listed;
        // Listing the room also turns on the captcha step.
        Main.useCaptcha = listed;
        Main.chatWindow.roomNameField.setText(name);
        Main.chatWindow.roomDescriptionField.setText(description);
        saveSettings();
        // Disabled so that neither Enter nor a second click starts the servers twice;
        // updateControls enables it again.
        submitButton.setEnabled(false);
        Main.startServer();
    }

    public final void clear(ActionEvent evt) {
        roomNameField.setText("");
        roomDescriptionField.setText("");
        messageLabel.setText(" ");
    }

    public final void cancel(ActionEvent evt) {
        // Exits at once without saving the fields.
        System.exit(0);
    }

    /**
     * Enter submits, unless Submit is disabled; Escape cancels.
     */
    public final void handleKeyPress(KeyEvent evt) {
        // The isEnabled check stops Enter from submitting again after a successful submit.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER && submitButton.isEnabled()) {
            submit(null);
        } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            cancel(null);
        }
    }
}
