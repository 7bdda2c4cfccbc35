/*
 * Reads the application's manifest attributes on first start into static settings (leaderboard,
 * upsell, more-games command, logo, cheat and sound flags) and builds the locale list with its
 * numeric codes and text ids. onStart takes its setup branch only while screen is null: it creates
 * the scene, runs parseLocales then computeLocaleCodes, and finally makes the scene current. Later
 * starts only resume the scene.
 */
package main;

import java.util.Vector;

import unnamed.DisplayManager;
import unnamed.GameScene;
import unnamed.Engine;
import unnamed.ScreenLayout;
import unnamed.MidletApp;

public class GameMIDlet extends MidletApp {
	/**
	 * Set by the constructor; parseLocales and onStart read manifest attributes through it.
	 */
	public static GameMIDlet instance = null;

	public static boolean cheatEnable = false;
	public static boolean apacChange = false;
	public static boolean upsellActive = false;
	public static int moreGameCommandId = 0;
	public static boolean ingameThemeSound = false;
	public static boolean clientLogoEnabled;
	public static String moreGameName = null;
	public static String upsellUrl;
	public static String gameName, midletVersion;

	public static String leaderBoardEnable, leaderBoardUrl;
	private Engine screen;
	public Vector locales;
	public int[] localeIds;
	public int localeCodes[];
	public String locale;
	boolean upsellEnabled = false;
	int wapType = 0;

	public GameMIDlet() {
		instance = this;
	}

	/**
	 * Falls back from the Locale key to the prefixed key. With neither key the list is just
	 * "en-GB", and "multi" in any case gives the six fixed languages.
	 */
	public Vector parseLocales() {
		Vector loc = new Vector();
		String l0 = instance.getManifestAttribute("Locale");
		if (l0 == null) {
			l0 = instance.getManifestAttribute("Glu-Locale");
		}
		if (l0 == null) {
			loc.addElement("en-GB");
		} else if (l0.toLowerCase().equals("multi")) {
			loc.addElement("en");
			loc.addElement("fr");
			loc.addElement("it");
			loc.addElement("de");
			loc.addElement("es");
			loc.addElement("ptbr");
		} else {
			int ix;
			// Splits on commas and trims each part, so "en, fr" gives "en" then "fr". A leading
			// comma (ix 0) adds an empty entry and ends the loop.
			do {
				ix = l0.indexOf(",");
				loc.addElement((ix < 0 ? l0.substring(0) : l0.substring(0, ix))
						.trim());
				if (ix > 0)
					l0 = l0.substring(ix + 1);
			} while (ix > 0);
		}
		return loc;
	}

	/**
	 * Fills codes and localeIds index by index, so localeIds must already hold locales.size()
	 * slots. For example, "de" gives code 64 and id 70. A tag matching none of the six languages
	 * leaves 0 in both arrays.
	 */
	public int[] computeLocaleCodes() {
		int codes[] = new int[locales.size()];
		for (int i = 0; i < locales.size(); i++) {
			String loc = (String) locales.elementAt(i);
			if (loc.equals("en-GB") || loc.equals("en")) {
				codes[i] = 61;
				localeIds[i] = 67;
			} else if (loc.equals("fr-FR") || loc.equals("fr")) {
				codes[i] = 62;
				localeIds[i] = 68;
			} else if (loc.equals("it-IT") || loc.equals("it")) {
				codes[i] = 63;
				localeIds[i] = 69;
			} else if (loc.equals("de-DE") || loc.equals("de")) {
				codes[i] = 64;
				localeIds[i] = 70;
			} else if (loc.equals("es-ES") || loc.equals("es")) {
				codes[i] = 65;
				localeIds[i] = 71;
			} else if (loc.equals("ptbr-PTBR") || loc.equals("ptbr")) {
				codes[i] = 66;
				localeIds[i] = 72;
			}
		}
		return codes;
	}

	@Override
	public void onFocusChanged(boolean gotFocus) {
		// Clearing the list only matters before setup, because the parse below runs only in the
		// first-start branch.
		locales = null;
	}

	@Override
	public void onStart() {
		if (screen == null) {
			locale = null;
			screen = new GameScene(this);
			leaderBoardEnable = instance.getManifestAttribute("LeaderBoardEnable");
			leaderBoardUrl = instance.getManifestAttribute("LeaderBoardUrl");
			String midnUrl = instance.getManifestAttribute("MidnUrl");
			if (leaderBoardEnable == null)
				leaderBoardEnable = "";
			if (leaderBoardUrl == null)
				leaderBoardUrl = "";
			// Without MidnUrl both leaderboard values are blanked, even ones the manifest set.
			if (midnUrl == null) {
				leaderBoardEnable = "";
				leaderBoardUrl = "";
			}
			if (locales == null) {
				locales = parseLocales();
				// Allocated before computeLocaleCodes, which writes into it.
				localeIds = new int[locales.size()];
				localeCodes = computeLocaleCodes();
			}
			if (locales.size() == 1) // enable locale by default if there is
				// only one locale in this jar
			{
				if (locale == null)
					locale = (String) locales.elementAt(0);
			}
			String wt = instance.getManifestAttribute("Glu-Wap-Type");
			if (wt == null) {
				wt = instance.getManifestAttribute("Wap-Type");
			}
			if (wt != null) {
				// parseInt throws NumberFormatException if the trimmed value is not a plain
				// integer.
				wapType = Integer.parseInt(wt.trim());
			} else {
				wapType = 0;
			}
			String ue = instance.getManifestAttribute("Glu-Upsell-Enabled");
			if (ue == null) {
				ue = instance.getManifestAttribute("Upsell-Enabled");
			}
			if (ue != null && ue.equalsIgnoreCase("true")) {
				upsellEnabled = true;
			}
			upsellUrl = instance.getManifestAttribute("Glu-Upsell-URL");
			if (upsellUrl == null) {
				upsellUrl = instance.getManifestAttribute("Upsell-URL");
			}
			// Upsell needs WAP type 2, the enabled flag and a URL longer than one character. Only
			// a failure of the first three conditions resets the static flag to false.
			if (wapType == 2 && upsellEnabled && upsellUrl != null) {
				if (upsellUrl.length() > 1) {
					upsellActive = true;
				}
			} else {
				upsellActive = false;
			}

			// Default command id. With upsell active, a MoreGameName equal to either listed name,
			// ignoring case, switches it to 83 or 82.
			moreGameCommandId = 16;
			if (upsellActive) {
				String[] moreGameNames = { "More Glu Games", "Get More Games" };
				int[] moreGameCommandIds = { 83, 82 };
				String mgname = instance.getManifestAttribute("MoreGameName");
				if (mgname != null) {
					for (int i = 0; i < moreGameNames.length; i++) {
						if (mgname.toLowerCase().equals(
								moreGameNames[i].toLowerCase())) {
							moreGameCommandId = moreGameCommandIds[i];
							break;
						}
					}
				}
			}

			gameName = instance.getManifestAttribute("Game");
			if (gameName == null) {
				gameName = instance.getManifestAttribute("MIDlet-Name");
			}
			midletVersion = instance.getManifestAttribute("MIDlet-Version");

			String clientLogoEnabled1 = instance
					.getManifestAttribute("ClientLogoEnable");
			// These flags need exactly "true" (case-sensitive), unlike the upsell flag, which
			// ignores case.
			if (clientLogoEnabled1 != null
					&& clientLogoEnabled1.equals("true")) {
				clientLogoEnabled = true;
			} else {
				clientLogoEnabled = false;
			}
			String cheatEnable1 = instance.getManifestAttribute("CheatEnable");
			String apac = instance.getManifestAttribute("ApacChange");
			if (apac != null && apac.equals("true")) {
				apacChange = true;
			} else {
				apacChange = false;
			}

			if (cheatEnable1 != null && cheatEnable1.equals("true")) {
				cheatEnable = true;
			} else {
				cheatEnable = false;
			}

			String ts = instance.getManifestAttribute("IngameThemeSound");
			if (ts != null && ts.equals("true")) {
				ingameThemeSound = true;
			} else {
				ingameThemeSound = false;
			}

			moreGameName = instance.getManifestAttribute("MoreGameName");
			new ScreenLayout();
			DisplayManager.get(this).setCurrent(screen);
		} else {
			// Any start after setup only resumes the existing scene, so manifest values are not
			// re-read.
			screen.resume(2);
		}
	}

	@Override
	public void onStop() {
	}

	/**
	 * Maps a locale index to its text table id; an unknown code falls back to 1024. For example,
	 * code 65 gives 1029 and code 64 gives 1026.
	 */
	public int localeToTextTableId(int locid) {
		// An unmatched locale left code 0 in computeLocaleCodes, so it also maps to 1024. An index
		// beyond localeCodes throws ArrayIndexOutOfBoundsException.
		return localeCodes[locid] == 61 ? 1024
				: localeCodes[locid] == 62 ? 1025
						: localeCodes[locid] == 65 ? 1029
								: localeCodes[locid] == 64 ? 1026
										: localeCodes[locid] == 63 ? 1027 : localeCodes[locid] == 66 ? 1028
												: 1024;
	}

}
