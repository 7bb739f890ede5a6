/*
 * Runs on a Timer thread: each run prints the game screen's player coordinates, then ticks the
 * scorecard when screenState is 1 or the info screen when it is 2.
 */
import java.util.TimerTask;

class HeroTickTask extends TimerTask {
    
    Hero_SE1 game;
    HeroTickTask (Hero_SE1 a_game) {
            game = a_game;
    }
    public void run() {
            System.out.println("x" + game.gameScreen.playerX);
            System.out.println("y" + game.gameScreen.playerY);
            if (game.screenState == 1) {
                    game.scorecard.tick();
            }
            if (game.screenState == 2) {
                    game.infoScreen.tick();
            }
    }
}
