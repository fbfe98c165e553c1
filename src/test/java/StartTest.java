import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class StartTest {
	@Test
	void reachesMainMenu() throws Exception {
		Game.toMainMenu();
		assertEquals(4, Game.state());
	}
}
