/*
 * setResult lists the name, email, country and score and adds OK. Pressing OK or Try Again appends
 * a wait message and sets waitTicks to 1; each later tick counts it up, and at 10 submitScore
 * sends the score as an HTTP GET. Success or Cancel clears the form, renames the first menu entry
 * to Play Again, sets both screenState fields to 0 and shows the game screen. A failure shows
 * Connection Failed and offers Try Again. submitCount lets only the first press start a submit
 * until it is reset.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// Shows the player's details and score and submits them to the score server.
class ScoreSubmitForm extends Form implements CommandListener {

        TextField nameField;
        Hero_SE1 hero;
        String playerName;
        String pendingMessage;
        String countryText;
        Command okCommand;
        Command cancelCommand;
        Command retryCommand;
        /**
         * submitCount counts OK and Try Again presses since the last reset; waitTicks is 0 when
         * idle and otherwise counts ticks since a press.
         */
        int submitCount, waitTicks;
        int score;
        
        ScoreSubmitForm(Hero_SE1 a_hero) {
                super("Submit Points");
                hero = a_hero;
                okCommand = new Command("OK", Command.SCREEN, 1);
                retryCommand = new Command("Try Again", Command.SCREEN, 1);
                cancelCommand = new Command("Cancel", Command.CANCEL, 1);
                this.addCommand(cancelCommand);
                this.setCommandListener(this);
        }
        
        public void tick() {
            // Keeps counting past 10, so one press triggers exactly one submit, nine ticks after
            // it.
            if (waitTicks > 0) waitTicks++;
            if (waitTicks == 10) {
                // let the status message display, then post
                submitScore();
            }
        }
       
        /**
         * Runs on the thread that calls tick and blocks it until the server answers. Only the name
         * has its spaces replaced; every value is then encoded. getResponseCode sends the request;
         * any reply counts as success, and only an exception leads to Try Again.
         */
        public void submitScore() {
            HttpConnection c = null;
            try {
                String url =
                      "http://scores.example/backend/scoresubmission.asp?"
                      + "game=BOMBERCOMMAD"
                      + "&name=" + encode(playerName.replace(' ','_'))
                      + "&score=" + score
                      + "&series=SE1"
                      + "&email=" + encode(hero.submitForm.playerEmail)
                      + "&country=" + encode(hero.submitForm.playerCountry);
        
                c = (HttpConnection) Connector.open(url);
                c.getResponseCode();
                
                while (this.size() > 0)
                        this.delete (this.size()-1);
                this.removeCommand(okCommand);
                this.removeCommand(retryCommand);
                hero.gameScreen.menu.menuItems[0] = "Play Again";
                hero.screenState = 0;
                hero.gameScreen.screenState = 0;
                hero.display.setCurrent(hero.gameScreen);
            } catch (Exception e) {
                e.printStackTrace();
                this.removeCommand(okCommand);
                this.addCommand(retryCommand);
                while (this.size() >= 1)
                        this.delete (this.size()-1);
                // Resetting the press counter lets Try Again start a new submit; waitTicks has
                // already passed 10 and will not fire again until a press sets it back to 1.
                submitCount = 0;
                append("Connection Failed\n");
              } finally {
                // c is still null when Connector.open throws; the resulting exception is swallowed
                // here.
                try { c.close(); } catch (Exception e) {}
              }
        }
        
        /**
         * Percent-encodes a query value as UTF-8, so spaces, '&' and '=' stay inside the value.
         */
        static String encode(String value) throws UnsupportedEncodingException {
            byte[] bytes = value.getBytes("UTF-8");
            StringBuffer encoded = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xff turns negative bytes into 0–255. For example, a space is 0x20,
                // and 0x100|0x20 is 0x120, hex "120"; dropping the first digit gives "%20". The
                // 0x100 keeps a leading zero, so byte 0x0A becomes "%0A", and é becomes two bytes,
                // "%C3%A9".
                int b = bytes[i] & 0xff;
                if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.~".indexOf(b) >= 0) {
                    encoded.append((char) b);
                } else {
                    encoded.append('%').append(Integer.toHexString(0x100 | b).substring(1).toUpperCase());
                }
            }
            return encoded.toString();
        }
        
        public void commandAction(Command c, Displayable s) {
                if (c == cancelCommand) {
                        // wipe the form and return to the menu
                        while (this.size() > 0)
                                this.delete (this.size()-1);
                        this.removeCommand(okCommand);
                        this.removeCommand(retryCommand);
                        hero.gameScreen.menu.menuItems[0] = "Play Again";
                        hero.screenState = 0;
                        hero.gameScreen.screenState = 0;
                        hero.display.setCurrent(hero.gameScreen);
                        submitCount = 0;
                } else if (c == okCommand) {
                        // display a status message while the score posts in a moment
                        submitCount++;
                        if (submitCount == 1) {
                                waitTicks = 1;
                                append("Submiting your score please wait...");
                        }                     
                } else if (c == retryCommand) {
                        // display a status message while the score posts in a moment
                        submitCount++;
                        if (submitCount == 1) {
                                waitTicks = 1;
                                // Keeps only the first item, which after a failed submit is the
                                // Connection Failed line, then adds the wait message.
                                while (this.size() > 1)
                                        this.delete (this.size()-1);
                                append("Submiting your score please wait...");
                        }
                }
        }
        public void setResult(int a_score, String name) {
                score = a_score;
                // Both counters restart so a fresh result can be submitted once; the details are
                // appended after whatever items the form already holds.
                waitTicks = 0;
                submitCount = 0;
                playerName = name;
                append("Name: " + name
                        + "\nEmail: " + hero.submitForm.playerEmail
                        + "\nContrystr: " + hero.submitForm.playerCountry
                        + "\nScore: " + score + "\n");
                this.addCommand(okCommand);
              
        }
        public int getScore() {
                return score;
        }
}
