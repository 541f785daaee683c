/*
 * Builds a fixed-layout captcha screen whose texts follow Main.language and are set again on each
 * refreshCaptcha. Enter in the answer field, or the Submit button, sends the trimmed answer to
 * ck.php and takes the trimmed text of the returned XML root as the room key. An empty key counts
 * as a wrong answer and loads a new image. A non-empty key is stored in Main.roomKey, the room is
 * registered and the game threads start. A network or registration failure returns to the main
 * screen with a warning.
 */
package chatserver;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.net.URLEncoder;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Forum captcha for a listed room. A right answer gets the room key from the forum, registers the
 * room and starts the game threads.
 */
public final class CaptchaFrame extends JFrame {

    JLabel imageLabel;
    JTextField answerField;
    JLabel messageLabel;
    JButton submitButton;
    JButton backButton;
    private JLabel promptLabel;

    public CaptchaFrame() {
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // With a null layout, every component relies on the absolute bounds that place gives it.
        getContentPane().setLayout(null);
        imageLabel = place(new JLabel("", SwingConstants.CENTER), 170, 40, 300, 100);
        promptLabel = place(new JLabel("", SwingConstants.CENTER), 120, 160, 400, 26);
        answerField = place(new JTextField(), 245, 195, 150, 26);
        answerField.addActionListener(this::submit);
        messageLabel = place(new JLabel(" ", SwingConstants.CENTER), 20, 240, 600, 26);
        messageLabel.setForeground(new Color(255, 0, 0));
        submitButton = place(new JButton(), 180, 300, 130, 26);
        submitButton.addActionListener(this::submit);
        backButton = place(new JButton(), 330, 300, 130, 26);
        backButton.addActionListener(e -> Main.showMainWithWarning(""));
    }

    /**
     * Returns the same component with its own type, so one expression can create, position, add
     * and assign a control.
     */
    private <T extends JComponent> T place(T component, int x, int y, int width, int height) {
        component.setBounds(x, y, width, height);
        add(component);
        return component;
    }

    /**
     * Any language code other than "en" gets the Chinese text.
     */
    private String text(String english, String chinese) {
        return Main.language.equals("en") ? english : chinese;
    }

    /**
     * Shows a new captcha image from the forum and empties the answer field.
     */
    public final void refreshCaptcha() {
        promptLabel.setText(text("Type the code shown above to list the room:", "請輸入上面的驗證碼以列出房間:"));
        submitButton.setText(text("Submit", "呈送"));
        backButton.setText(text("Back", "返回"));
        answerField.setText("");
        try {
            imageLabel.setIcon(new ImageIcon(ImageIO.read(new URL(Main.apiBaseUrl + "captcha.php"))));
        } catch (Exception e) {
            Main.showMainWithWarning(text("Could not reach the forum: ", "無法連接論壇: ") + e.getMessage());
        }
    }

    final void submit(ActionEvent evt) {
        messageLabel.setText(" ");
        String key;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            key = factory.newDocumentBuilder().parse(Main.apiBaseUrl + "ck.php?c=" + URLEncoder.encode(answerField.getText().trim(), "UTF-8"))
                    .getDocumentElement().getTextContent().trim();
        } catch (Exception e) {
            Main.showMainWithWarning(text("Could not reach the forum: ", "無法連接論壇: ") + e.getMessage());
            return;
        }
        // An empty key counts as a wrong answer. refreshCaptcha clears the field and loads a new
        // image before the message is set, so the message stays visible.
        if (key.equals("")) {
            refreshCaptcha();
            messageLabel.setText(text("Wrong code, please try again.", "驗證碼錯誤，請再試一次。"));
            return;
        }
        Main.roomKey = key;
        try {
            Main.registerRoom();
        } catch (Exception e) {
            // Cleared so that a failed registration leaves no key behind; PlayerMonitor renews the
            // listing only while roomKey is non-empty.
            Main.roomKey = "";
            Main.showMainWithWarning(text("Could not register the room: ", "無法登記房間: ") + e.getMessage());
            return;
        }
        // Reached only after the key is stored and the room registered without error.
        Main.startGameThreads();
    }
}
