package cn.evtelix;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: login with the SDK's own accounts. */
public class LoginTest extends GameTest {

    @Test
    public void phoneAndSentCodeLogIn() {
        startGameInitialised();
        loginByPhone("13800001234");
        String answer = game.received.get(game.received.size() - 1);
        assertTrue(answer, answer.startsWith("loginOnFinish(0, {") && answer.contains("user_id"));
    }
}
