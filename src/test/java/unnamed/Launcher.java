package unnamed;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game under Robolectric and plays a script (the host's part, nothing more):
 * mvn test -Dtest=Launcher -Dscript=examples/intro.txt
 * Script lines: "prop KEY VALUE" (before the first step), "wait FRAMES", "key CODE...",
 * "tap X Y", "png FILE", "pause", "resume"; '#' starts a comment. A status line follows each step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void run() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("script")));
		Map<String, String> properties = new HashMap<>();
		GameHarness game = null;
		for (String line : lines) {
			// Everything from '#' on is dropped, so a value cannot contain '#'.
			String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
			if (words[0].isEmpty()) {
				continue;
			}
			if (words[0].equals("prop")) {
				// The value is the rest of the line after the key, inner spaces kept.
				properties.put(words[1], line.trim().substring(line.indexOf(words[1]) + words[1].length()).trim());
				continue;
			}
			// The game starts at the first non-prop line, so any later prop line is stored but
			// never applied.
			if (game == null) {
				game = new GameHarness(properties);
			}
			switch (words[0]) {
			case "wait":
				game.frames(Integer.parseInt(words[1]));
				break;
			case "key":
				for (int i = 1; i < words.length; i++) {
					game.key(Integer.parseInt(words[i]));
				}
				break;
			case "tap":
				game.tap(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
				break;
			case "png":
				game.png(words[1]);
				break;
			case "pause":
				game.controller.pause();
				break;
			case "resume":
				game.controller.resume();
				break;
			default:
				throw new IllegalArgumentException("unknown script line: " + line);
			}
			// Each step prints its line and the status after it.
			System.out.println(line.trim() + "  ->  " + game.status());
		}
	}
}
