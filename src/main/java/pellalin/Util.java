package pellalin;

public class Util {
	// Turns & colour codes into Minecraft's § codes.
	public static String color(String text) {
		return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "\u00a7$1");
	}

	// The seconds left as hours, minutes and seconds, zero parts left out.
	public static String timeFromSec(int sec) {
		String time = "";
		if (sec >= 3600) {
			time += sec / 3600 + "h ";
		}
		if (sec % 3600 >= 60) {
			time += sec % 3600 / 60 + "m ";
		}
		// The sec == 0 case writes "0s", so the result is never empty.
		if (sec % 60 > 0 || sec == 0) {
			time += sec % 60 + "s";
		}
		return time.trim();
	}
}
