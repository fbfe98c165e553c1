/*
 * Moves the main-menu marker down three items and fires it, then records every text that Message
 * reports and waits for one ending in LINK. Last, it expects the emulator's current MIDlet to be
 * the Launcher, so the game has closed.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.Message;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Main-menu item 3; it ends the game, as the exit item of MenuTest does, so it has a host of its own. */
class MenuMoreGamesTest {
	static final String LINK = "http://portal.example/gcomm1/portal/spchannel.do?url=http://wap.example/wap/s.do?j=3channel";

	@Test
	void moreGamesRequestsTheLinkThenEndsTheGame() throws Exception {
		Game.toMainMenu();
		List<String> messages = Collections.synchronizedList(new ArrayList<>());
		Message.addListener((level, title, text, e) -> messages.add(text));
		Game.press(Game.DOWN, 3);
		Game.press(Game.FIRE);
		// Waits at most 40 times 50 ms, about two seconds; the assertion then prints every text
		// seen.
		for (int i = 0; i < 40 && messages.stream().noneMatch(t -> t.endsWith(LINK)); i++) {
			Thread.sleep(50);
		}
		assertTrue(messages.stream().anyMatch(t -> t.endsWith(LINK)), messages.toString());
		assertInstanceOf(Launcher.class, MIDletBridge.getCurrentMIDlet());
	}
}
