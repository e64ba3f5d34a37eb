/*
 * Runs scenario playback: loading each scene, advancing text on input, running the selection
 * screen and screen effects, and drawing each frame. One static bit field, gameStatus, holds the
 * phase flags; set, reset and test methods read and write it, and the input and draw paths both
 * check it. setupGame copies the saved play position and calls gameScenarioInit to load the
 * current scene. After that, controlGameKeyEvent and isSetTextIndex move through lines, scenes and
 * sheets, and draw renders the frame and counts down timers. A ViewGame must be constructed before
 * setupGame, because the static scene loader reads the graphics scale from gra, which only the
 * constructor sets. relGame releases the bitmaps and tables once play ends.
 */
package com.renralia.view;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiDispLayoutMgr;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiMenuData;
import com.renralia.api.ApiPackageMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiScriptGameData;
import com.renralia.api.ApiTraceLog;
import com.renralia.debug.DebugPrintScript;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.dialog.ApiErrorDialog;
import com.renralia.draw.DrawBg;
import com.renralia.draw.DrawChara;
import com.renralia.draw.DrawSelectStr;
import com.renralia.draw.DrawText;
import com.renralia.draw.DrawTextWnd;
import com.renralia.effect.EffectBlinkImages;
import com.renralia.effect.EffectBrind;
import com.renralia.effect.EffectFadeBlack;
import com.renralia.effect.EffectFadeWhite;
import com.renralia.effect.EffectFlash;
import com.renralia.effect.EffectScrollBg;
import com.renralia.effect.EffectVibrateChara;
import com.renralia.effect.EffectVibratePhone;
import com.renralia.script.ScriptConvertGameData;

import java.util.Hashtable;

public class ViewGame
{
	/**
	 * Static but assigned only by the constructor. gameScenarioInit reads gra.dSizeX and
	 * gra.dSizeY, so calling it before any ViewGame exists throws a NullPointerException.
	 */
	private static ApiGraphics gra;
	private EffectVibrateChara vibrateCharacter;
	/**
	 * Each bit is one phase flag. setupGame clears them all back to GAME_STATUS_NONE_BIT.
	 */
	private static int gameStatus = ApiScriptGameData.GAME_STATUS_NONE_BIT;
	/**
	 * Frame countdown handed to characterVibrator every frame that is not in an in effect.
	 * gameScenarioInit puts it back to 300 for each scene.
	 */
	private static int vibratorTime = 300;
	/**
	 * Once vibratePhone returns true, it is not called again until gameScenarioInit clears this
	 * flag for the next scene.
	 */
	private static boolean vibrator_flag = false;
	/**
	 * Number of frames the selection blink lasts. It is set to 100 per scene and decremented by
	 * draw while GAME_SELECTBLINK_BIT is set.
	 */
	private static int blinkTime;
	private static final String BUTTON_ARROW_DOWN = "button_arrow_down";
	private static final String BUTTON_ARROW_UP = "button_arrow_up";
	private static final String BUTTON_CHOICE = "button_choice";
	private static final String BUTTON_SPEED = "speed";
	/**
	 * Used by effectAllEnd only when scriptAppFlag is nonzero: while true, the in effect is kept
	 * running.
	 */
	private static boolean scrollFlg;
	/**
	 * Counts frames for the skip icon blink. After a reset to 10, the values 9 to 6 hide the icon
	 * and 5 to 0 show it, so the icon shows on 6 of every 10 frames.
	 */
	private static int skipBlinkTime;
	private static boolean viewGameEndFlg = false;

	public ViewGame(ApiGraphics graphics)
	{
		gra = graphics;
		vibrateCharacter = new EffectVibrateChara();
	}

	/**
	 * The ids CLEAR, TICKET_U, NOT_FOUND and TICKET_E all reset the stored play data to story type
	 * 0, an empty game name and scenario "0". Any other id is stored with the current story type
	 * and game name. If nextScenario is null, equals throws, the catch shows the dialog, and the
	 * unchanged values, with a null id, still go to initPreferencePlayData.
	 */
	public static void downLoadNextScenario(String nextScenario)
	{
		int storyType = ApiGameData.gstory_type_id;
		String gameName = ApiGameData.game_name;
		String nextScenarioId = nextScenario;
		
		try {
			if (nextScenario.equals("CLEAR"))
			{
				storyType = 0;
				gameName = "";
				nextScenarioId = "0";
			}
			else if (nextScenario.equals("TICKET_U"))
			{
				storyType = 0;
				gameName = "";
				nextScenarioId = "0";
			}
			else if (nextScenario.equals("NOT_FOUND") || nextScenario.equals("TICKET_E"))
			{
				storyType = 0;
				gameName = "";
				nextScenarioId = "0";
			}
		}
		catch (Exception e) {
			ApiErrorDialog.CreateDialog(1038);
			e.printStackTrace();
		}
		
		ApiPreferences.initPreferencePlayData(storyType, gameName, nextScenarioId);
		
		// With the play data stored, the mid-scenario flag and the download flag are cleared and
		// saved before the next scenario is prepared.
		try {
			ApiGameData.scenario_mid_flag = false;
			ApiPreferences.saveScenarioStatus(false);
		}
		catch (Exception e) {
			e.printStackTrace();
			ApiErrorDialog.CreateDialog(1038);
		}
		
		ApiGameData.download_scenario_flag = 0;
		ApiPreferences.saveDownloadScenarioFlag();
		
		ScriptConvertGameData.preparePlayGameScenario();
	}

	/**
	 * Scrolls the background on every call, then picks one effect from text_brind: 2 is the blind
	 * in, 6 the white fade in and 4 the black fade in. The flash is checked only when text_brind
	 * matches none of these.
	 */
	private void drawEffectIn(ApiGraphics gra)
	{
		EffectScrollBg.scrollBackground(gra);
		if (ApiScriptGameData.game_currentScenarioText.text_brind == 2)
		{
			EffectBrind.EffectBrindIn(gra);
		}
		else if (ApiScriptGameData.game_currentScenarioText.text_brind == 6)
		{
			EffectFadeWhite.EffectFadeWhiteIn();
			gra.setColor(0xFFFFFFFF);
			// The white fill passes fadeColor and the black fill passes 255 - fadeColor. With
			// fadeColor 0, which gameScenarioInit sets for case 4, the black fill gets 255 and a
			// white fill would get 0.
			gra.fillRop(0, 0, ApiDispLayoutMgr.BASE_DRAW_AREA_X, ApiDispLayoutMgr.BASE_DRAW_AREA_Y, ApiScriptGameData.fadeColor);
		}
		else if (ApiScriptGameData.game_currentScenarioText.text_brind == 4)
		{
			EffectFadeBlack.EffectFadeBlackIn();
			gra.setColor(0xFF000000);
			gra.fillRop(0, 0, ApiDispLayoutMgr.BASE_DRAW_AREA_X, ApiDispLayoutMgr.BASE_DRAW_AREA_Y, 255 - ApiScriptGameData.fadeColor);
		}
		else if (ApiScriptGameData.game_currentScenarioText.text_flush == ApiCommonViewDialoga.a)
		{
			EffectFlash.drawFlash(gra);
		}
	}

	/**
	 * The out effects use values 3, 5 and 7, the same three that isEffectOutFlag tests. Any other
	 * text_brind draws nothing here.
	 */
	private void drawEffectOut(ApiGraphics gra)
	{
		switch (ApiScriptGameData.game_currentScenarioText.text_brind)
		{
		case 3:
			EffectBrind.EffectBrindOut(gra);
			break;
		case 5:
			EffectFadeBlack.EffectFadeBlackOut();
			gra.setColor(0xFF000000);
			gra.fillRop(0, 0, ApiDispLayoutMgr.BASE_DRAW_AREA_X, ApiDispLayoutMgr.BASE_DRAW_AREA_Y, 255 - ApiScriptGameData.fadeColor);
			break;
		case 7:
			EffectFadeWhite.EffectFadeWhiteOut();
			gra.setColor(0xFFFFFFFF);
			gra.fillRop(0, 0, ApiDispLayoutMgr.BASE_DRAW_AREA_X, ApiDispLayoutMgr.BASE_DRAW_AREA_Y, ApiScriptGameData.fadeColor);
			break;
		}
	}

	/**
	 * Position codes 10, 12, 13, 15 and 17 end the in effect, and 11, 14 and 16 mark the out
	 * effect as ended. Any other value changes nothing.
	 */
	public static void effectAllEnd(int backImgPos)
	{
		switch (backImgPos)
		{
		case 10:
		case 12:
		case 13:
		case 15:
		case 17:
			if (ApiScriptGameData.scriptAppFlag == 0)
			{
				// Background is still scrolling: keep the effect running
				if ((ApiScriptGameData.game_currentScenarioText.text_scroll == ApiCommonViewDialoga.d)
						&& ((ApiScriptGameData.cg_backImg2 != null) || (ApiScriptGameData.cg_backImg1.getWidth() > ApiGameData.GAME_DRAW_AREA_X))
						&& (ApiScriptGameData.backImgX + ApiGameData.GAME_DRAW_AREA_X > 0))
				{
					break;
				}

			}
			else if (scrollFlg == true)
			{
				break;
			}

			// Clearing GAME_EFFIN_BIT lets controlGameKeyEvent accept input again. Setting
			// GAME_EFFIN_END_BIT stops draw from calling drawEffectIn.
			resetGameStatus(ApiScriptGameData.GAME_EFFIN_BIT);
			setGameStatus(ApiScriptGameData.GAME_EFFIN_END_BIT);
			break;
		case 11:
		case 14:
		case 16:
			setGameStatus(ApiScriptGameData.GAME_EFFOUT_END_BIT);
			break;
		}
	}

	public static void gameScenarioInit()
	{
		// A saved text id of 0 means play starts fresh, so both the script index and the saved id
		// start at sheet 1.
		if (ApiGameData.play_game_text_id == 0)
		{
			ApiScriptGameData.sptGameTextNo = 1;
			ApiGameData.play_game_text_id = ApiScriptGameData.sptGameTextNo;
		}
		// The table is keyed by the sheet number as a string. If no sheet matches, nothing below
		// runs and the previous scene stays loaded.
		ApiScriptGameData.game_currentGameText = ApiScriptGameData.gameScenarioTbl.get(Integer.toString(ApiScriptGameData.sptGameTextNo));
		if (ApiScriptGameData.game_currentGameText != null)
		{
			// Before the next scene is fetched, the current character and background bitmaps are
			// recycled and nulled. The single left and right images are released only when a
			// previous scene exists; the other mode releases all five slots of each array.
			if (ApiScriptGameData.scriptAppFlag == 0)
			{
				if (ApiScriptGameData.game_currentScenarioText != null)
				{
					if (ApiScriptGameData.cg_charImgL != null)
					{
						ApiScriptGameData.cg_charImgL.recycle();
						ApiScriptGameData.cg_charImgL = null;
					}
					if (ApiScriptGameData.cg_charImgLB != null)
					{
						ApiScriptGameData.cg_charImgLB.recycle();
						ApiScriptGameData.cg_charImgLB = null;
					}
					if (ApiScriptGameData.cg_charImgR != null)
					{
						ApiScriptGameData.cg_charImgR.recycle();
						ApiScriptGameData.cg_charImgR = null;
					}
					if (ApiScriptGameData.cg_charImgRB != null)
					{
						ApiScriptGameData.cg_charImgRB.recycle();
						ApiScriptGameData.cg_charImgRB = null;
					}
				}
			}
			else
			{
				for (int i = 0; i < 5; i++)
				{
					if (ApiScriptGameData.cg_accessory1Img[i] != null)
					{
						ApiScriptGameData.cg_accessory1Img[i].recycle();
						ApiScriptGameData.cg_accessory1Img[i] = null;
					}
					if (ApiScriptGameData.cg_charImgL30[i] != null)
					{
						ApiScriptGameData.cg_charImgL30[i].recycle();
						ApiScriptGameData.cg_charImgL30[i] = null;
					}
					if (ApiScriptGameData.cg_charImgR30[i] != null)
					{
						ApiScriptGameData.cg_charImgR30[i].recycle();
						ApiScriptGameData.cg_charImgR30[i] = null;
					}
					if (ApiScriptGameData.cg_accessory2Img[i] != null)
					{
						ApiScriptGameData.cg_accessory2Img[i].recycle();
						ApiScriptGameData.cg_accessory2Img[i] = null;
					}
				}
			}
			if (ApiScriptGameData.cg_backImg1 != null)
			{
				ApiScriptGameData.cg_backImg1.recycle();
				ApiScriptGameData.cg_backImg1 = null;
			}
			if (ApiScriptGameData.cg_backImg2 != null)
			{
				ApiScriptGameData.cg_backImg2.recycle();
				ApiScriptGameData.cg_backImg2 = null;
			}
			ApiScriptGameData.game_currentScenarioText = ApiScriptGameData.game_currentGameText.getScenarioText(ApiScriptGameData.sptScnarioTextNo, 1);
			if (ApiScriptGameData.game_currentScenarioText != null)
			{
				ApiScriptGameData.backImgX = 0;
				ApiScriptGameData.backImgY = ((int)(gra.dSizeY * 0.0F));
				if (ApiScriptGameData.game_currentScenarioText.text_scroll != 0)
				{
					if (ApiScriptGameData.scriptAppFlag == 0)
					{
						if ((ApiScriptGameData.cg_backImg1 != null) && (ApiScriptGameData.game_currentScenarioText.text_scroll == 9))
						{
							// Replaces the character just before the first '.' with "b": for
							// "bg01a.png", indexOf(".") is 5, so "bg01" + "b.png" gives
							// "bg01b.png". The name must have at least one character before a '.',
							// or substring throws outside the try.
							String backImgName = ApiScriptGameData.game_currentScenarioText.text_backImg.substring(0, ApiScriptGameData.game_currentScenarioText.text_backImg.indexOf(".") - 1).concat("b" + ApiScriptGameData.game_currentScenarioText.text_backImg.substring(ApiScriptGameData.game_currentScenarioText.text_backImg.indexOf(".")));
							try {
								ApiScriptGameData.cg_backImg2 = ApiScriptGameData.game_currentGameText.getScenarioBitmap(backImgName);
							}
							catch (Exception e) {
								e.printStackTrace();
								ApiErrorDialog.CreateDialog(1038);
							}
						}
					}
					else if (ApiScriptGameData.cg_backImg1 != null)
					{
						String backImgName;
						// Swaps the trailing a/b variant: for "bg01b.png", which has no "a", the
						// name becomes "bg01a.png". The "a" test runs first and searches the whole
						// name, not just the character being replaced.
						if (ApiScriptGameData.game_currentScenarioText.text_backImg.indexOf("a") != -1)
						{
							backImgName = ApiScriptGameData.game_currentScenarioText.text_backImg.substring(0, ApiScriptGameData.game_currentScenarioText.text_backImg.indexOf(".") - 1).concat("b" + ApiScriptGameData.game_currentScenarioText.text_backImg.substring(ApiScriptGameData.game_currentScenarioText.text_backImg.indexOf(".")));
							try {
								ApiScriptGameData.cg_backImg2 = ApiScriptGameData.game_currentGameText.getScenarioBitmap(backImgName);
							}
							catch (Exception e) {
								e.printStackTrace();
								ApiErrorDialog.CreateDialog(1038);
							}
						}
						else if (ApiScriptGameData.game_currentScenarioText.text_backImg.indexOf("b") != -1)
						{
							backImgName = ApiScriptGameData.game_currentScenarioText.text_backImg.substring(0, ApiScriptGameData.game_currentScenarioText.text_backImg.indexOf(".") - 1).concat("a" + ApiScriptGameData.game_currentScenarioText.text_backImg.substring(ApiScriptGameData.game_currentScenarioText.text_backImg.indexOf(".")));
							try {
								ApiScriptGameData.cg_backImg2 = ApiScriptGameData.game_currentGameText.getScenarioBitmap(backImgName);
							}
							catch (Exception e) {
								e.printStackTrace();
								ApiErrorDialog.CreateDialog(1038);
							}
						}
					}
				}
				// Text and choice state restarts for each scene. select_ok of -1 means no choice
				// has been confirmed.
				ApiScriptGameData.textStrCnt = 0;
				ApiScriptGameData.selectedIndex = 0;
				ApiScriptGameData.selectCount = 0;
				ApiScriptGameData.selectViewIdx = 0;
				ApiScriptGameData.select_ok = -1;
				ApiScriptGameData.noSelectCount = 500;
				ApiScriptGameData.onSelectBlinkEffect = false;
				ApiScriptGameData.noSelect = false;
				blinkTime = 100;
				// Counts the leading non-empty choices: for {"Go","Stay",""} the count reaches 3
				// at index 2, then drops back to 2. If every entry is non-empty, the count equals
				// the array length; if select[0] is empty, it stays 0.
				if (!ApiScriptGameData.game_currentGameText.select[0].equals(""))
				{
					for (int i = 0; i < ApiScriptGameData.game_currentGameText.select.length; i++)
					{
						ApiScriptGameData.selectCount = (i + 1);
						if (ApiScriptGameData.game_currentGameText.select[i].equals(""))
						{
							ApiScriptGameData.selectCount -= 1;
							break;
						}
					}
				}
				ApiScriptGameData.game_brindPos = 0;
				ApiScriptGameData.flashCount = 20;
				vibratorTime = 300;
				vibrator_flag = false;
				// Starting x positions of the left and right characters, before draw applies the
				// vibration offsets.
				ApiScriptGameData.charLXpos = -15;
				ApiScriptGameData.charRXpos = 465;
				// Black fade in starts at 0 so the first black fill is full, and black fade out
				// starts at 255 so the first fill is empty. Other codes keep the current
				// fadeColor.
				switch (ApiScriptGameData.game_currentScenarioText.text_brind)
				{
				case 4:
					ApiScriptGameData.fadeColor = 0;
					break;
				case 5:
					ApiScriptGameData.fadeColor = 255;
					break;
				}
				// Only the in and out running bits and DISPTEXTEND are cleared here. The two END
				// bits stay set until isSetTextIndex moves to another scene text.
				setGameStatus(ApiScriptGameData.GAME_STATUS_DISPTEXT_BIT);
				resetGameStatus(ApiScriptGameData.GAME_EFFIN_BIT | ApiScriptGameData.GAME_EFFOUT_BIT | ApiScriptGameData.GAME_STATUS_DISPTEXTEND_BIT);

				// gra.dSizeY * 0.0F always casts to 0, so every position starts at the origin
				// before the scroll offsets are applied.
				ApiScriptGameData.backImgX = 0;
				ApiScriptGameData.backImgY = ((int)(gra.dSizeY * 0.0F));
				ApiScriptGameData.backImgX2 = 0;
				ApiScriptGameData.backImgY2 = ((int)(gra.dSizeY * 0.0F));
				// Scroll codes 9 to 12 start the two background copies one scaled image size apart
				// on opposite sides. For code 9 with width 480 and dSizeX 1.5, backImgX is 720 and
				// backImgX2 is -720. These codes need cg_backImg1 to be loaded.
				if (ApiScriptGameData.game_currentScenarioText.text_scroll != 0)
				{
					if (ApiScriptGameData.game_currentScenarioText.text_scroll == 9)
					{
						ApiScriptGameData.backImgX = (0 + (int)(ApiScriptGameData.cg_backImg1.getWidth() * gra.dSizeX));
						ApiScriptGameData.backImgY = ((int)(gra.dSizeY * 0.0F));
						ApiScriptGameData.backImgX2 = (0 - (int)(ApiScriptGameData.cg_backImg1.getWidth() * gra.dSizeX));
						ApiScriptGameData.backImgY2 = ((int)(gra.dSizeY * 0.0F));
					}
					else if (ApiScriptGameData.game_currentScenarioText.text_scroll == 10)
					{
						ApiScriptGameData.backImgX = (0 - (int)(ApiScriptGameData.cg_backImg1.getWidth() * gra.dSizeX));
						ApiScriptGameData.backImgY = ((int)(gra.dSizeY * 0.0F));
						ApiScriptGameData.backImgX2 = (0 + (int)(ApiScriptGameData.cg_backImg1.getWidth() * gra.dSizeX));
						ApiScriptGameData.backImgY2 = ((int)(gra.dSizeY * 0.0F));
					}
					else if (ApiScriptGameData.game_currentScenarioText.text_scroll == 11)
					{
						ApiScriptGameData.backImgX = 0;
						ApiScriptGameData.backImgY = ((int)(gra.dSizeY * 0.0F) + (int)(ApiScriptGameData.cg_backImg1.getHeight() * gra.dSizeY));
						ApiScriptGameData.backImgX2 = 0;
						ApiScriptGameData.backImgY2 = ((int)(gra.dSizeY * 0.0F) - (int)(ApiScriptGameData.cg_backImg1.getHeight() * gra.dSizeY));
					}
					else if (ApiScriptGameData.game_currentScenarioText.text_scroll == 12)
					{
						ApiScriptGameData.backImgX = 0;
						ApiScriptGameData.backImgY = ((int)(gra.dSizeY * 0.0F) - (int)(ApiScriptGameData.cg_backImg1.getHeight() * gra.dSizeY));
						ApiScriptGameData.backImgX2 = 0;
						ApiScriptGameData.backImgY2 = ((int)(gra.dSizeY * 0.0F) + (int)(ApiScriptGameData.cg_backImg1.getHeight() * gra.dSizeY));
					}

				}

				// A voice name containing '.' is played as BGM only while SoundFlg is true, and in
				// that case nothing is stopped when SoundFlg is false. An empty name, or a name
				// without '.', stops the BGM.
				if (ApiScriptGameData.game_currentScenarioText.text_voice.length() != 0)
				{
					String voiceName = ApiScriptGameData.game_currentScenarioText.text_voice;
					if (voiceName.indexOf(".") != -1)
					{
						if (ApiGameData.SoundFlg == true)
						{
							ApiMediaMgr.startSoundBgm(voiceName);
						}
					}
					else ApiMediaMgr.stopSoundBgm();
				}
				else
				{
					ApiMediaMgr.stopSoundBgm();
				}
				// sptTextLine must index into texts; otherwise the array access throws, and no
				// catch here handles it. scenario_text_length is the count that textStrCnt climbs
				// to while the line is shown.
				ApiScriptGameData.current_scenario_text = ApiScriptGameData.game_currentScenarioText.texts[ApiScriptGameData.sptTextLine];
				ApiScriptGameData.scenario_text_length = ApiScriptGameData.game_currentScenarioText.texts[ApiScriptGameData.sptTextLine].length();
				System.gc();
			}
		}
	}

	/**
	 * True if any requested bit is set. isGameStatus needs all of them: with only GAME_EFFIN_BIT
	 * set, passing GAME_EFFIN_BIT | GAME_EFFOUT_BIT gives true here but false there.
	 */
	public static boolean isAboutGameStatus(int theStatus)
	{
		return (gameStatus & theStatus) != 0;
	}

	/**
	 * This is not only a query. On the last line of a scene with text_brind 3, 5 or 7 it also sets
	 * GAME_EFFOUT_BIT. The caller relies on that side effect to block input until the out effect
	 * ends.
	 */
	private boolean isEffectOutFlag()
	{
		try {
			if (ApiScriptGameData.sptTextLine + 1 == ApiScriptGameData.game_currentScenarioText.texts.length)
			{
				switch (ApiScriptGameData.game_currentScenarioText.text_brind)
				{
				case 3:
				case 5:
				case 7:
					setGameStatus(ApiScriptGameData.GAME_EFFOUT_BIT);
					return true;
				}
			}
		}
		catch (Exception e) {
			ApiErrorDialog.CreateDialog(1038);
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isGameStatus(int theStatus)
	{
		return (gameStatus & theStatus) == theStatus;
	}

	/**
	 * Tries, in order: the next line of this scene; the next scene text of this sheet, unless
	 * isEnd is set; the next sheet; and otherwise the end of the game. It returns false only in
	 * the ending branch, and true otherwise, including after a caught exception.
	 */
	private boolean isSetTextIndex()
	{
		try {
			if (ApiScriptGameData.game_currentScenarioText.texts.length > ApiScriptGameData.sptTextLine + 1)
			{
				ApiScriptGameData.sptTextLine += 1;
				ApiScriptGameData.textStrCnt = 0;
			}
			else if ((ApiScriptGameData.game_currentGameText.texts.size() > ApiScriptGameData.sptScnarioTextNo + 1) && (ApiScriptGameData.game_currentScenarioText.isEnd == false))
			{
				// When the scene that opens the selection is finished, the selection screen starts
				// instead and the indices stay where they are.
				if (ApiScriptGameData.game_currentScenarioText.text_no.equals(ApiScriptGameData.game_currentGameText.select_begin_id))
				{
					setGameStatus(ApiScriptGameData.GAME_SELECT_BIT);
				}
				else
				{
					ApiScriptGameData.textStrCnt = 0;
					ApiScriptGameData.sptScnarioTextNo += 1;
					ApiScriptGameData.sptTextLine = 0;
					// Clearing all four effect bits and the blind and fade values lets the new
					// scene text run its own in and out effects from the beginning.
					resetGameStatus(ApiScriptGameData.GAME_EFFIN_END_BIT | ApiScriptGameData.GAME_EFFIN_BIT | ApiScriptGameData.GAME_EFFOUT_BIT | ApiScriptGameData.GAME_EFFOUT_END_BIT);
					ApiScriptGameData.game_brindPos = 0;
					ApiScriptGameData.fadeColor = 0;
				}
			}
			else if (!ApiScriptGameData.game_currentGameText.next_no.equals("") || !"".equals(""))
			{
				// transNextScenarioSheet picks the sheet number. The scene and line indices go
				// back to 0 before gameScenarioInit loads that sheet.
				transNextScenarioSheet();
				ApiScriptGameData.sptScnarioTextNo = 0;
				ApiScriptGameData.sptTextLine = 0;
				gameScenarioInit();
				System.gc();
			}
			else
			{
				// GAME_CONNECT_BIT blocks any further advance in controlGameKeyEvent. The Runnable
				// is posted to the handler, so it runs later on that handler's thread and starts
				// ViewGameProgress with "5" as its fourth argument.
				ApiScriptGameData.auto_skip_flag = false;
				ApiGameData.SoundFlg = false;
				ApiMediaMgr.stopSoundBgm();
				setGameStatus(ApiScriptGameData.GAME_CONNECT_BIT);
				ApiGameData.set_flag = 1;
				ApiPackageMgr.getAppKoiGame().mHandler.post(new Runnable()
				{
					public void run()
					{
						ApiPackageMgr.getMainView().gameProgressObj = new ViewGameProgress();
						ApiPackageMgr.getMainView().gameProgressObj.execute(new String[] { null, null, null, String.valueOf(5) });
						ApiScriptGameData.auto_skip_flag = false;
						ApiScriptGameData.is_play_flag = false;
						ApiMenuData.setting_flag = false;
						ViewDlGame.destroy();
						viewGameEndFlg = true;
					}
				});
				if (viewGameEndFlg == true)
				{
					viewGameEndFlg = false;
				}

				// This frame's draw follows in MainView: without it, it would draw the released images.
				ApiScriptGameData.is_play_flag = false;
				// Returning false after the release keeps controlGameKeyEvent from calling
				// gameScenarioInit on tables that relGame has nulled.
				relGame();
				ApiPackageMgr.getMainView().setNextGameMode(7);
				System.gc();
				return false;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			ApiErrorDialog.CreateDialog(1038);
		}
		return true;
	}

	/**
	 * Stops the BGM, recycles every bitmap used during play, and clears and nulls the resource,
	 * name and scenario tables, so gameScenarioTbl ends null. Every release checks for null first,
	 * so a second call finds nothing left to recycle.
	 */
	public static void relGame()
	{
		ApiMediaMgr.stopSoundBgm();
		ApiScriptGameData.gameScenarioTbl = new Hashtable<>();
		if (ApiScriptGameData.scriptAppFlag == 0)
		{
			if (ApiScriptGameData.game_currentScenarioText != null)
			{
				if (ApiScriptGameData.cg_backImg1 != null)
				{
					ApiScriptGameData.cg_backImg1.recycle();
					ApiScriptGameData.cg_backImg1 = null;
				}

				if (ApiScriptGameData.cg_charImgL != null)
				{
					ApiScriptGameData.cg_charImgL.recycle();
					ApiScriptGameData.cg_charImgL = null;
				}

				if (ApiScriptGameData.cg_charImgLB != null)
				{
					ApiScriptGameData.cg_charImgLB.recycle();
					ApiScriptGameData.cg_charImgLB = null;
				}

				if (ApiScriptGameData.cg_charImgR != null)
				{
					ApiScriptGameData.cg_charImgR.recycle();
					ApiScriptGameData.cg_charImgR = null;
				}

				if (ApiScriptGameData.cg_charImgRB != null)
				{
					ApiScriptGameData.cg_charImgRB.recycle();
					ApiScriptGameData.cg_charImgRB = null;
				}
			}
		}
		else
		{
			for (int i = 0; i < 5; i++)
			{
				if (ApiScriptGameData.cg_accessory1Img[i] != null)
				{
					ApiScriptGameData.cg_accessory1Img[i].recycle();
					ApiScriptGameData.cg_accessory1Img[i] = null;
				}

				if (ApiScriptGameData.cg_charImgL30[i] != null)
				{
					ApiScriptGameData.cg_charImgL30[i].recycle();
					ApiScriptGameData.cg_charImgL30[i] = null;
				}

				if (ApiScriptGameData.cg_charImgR30[i] != null)
				{
					ApiScriptGameData.cg_charImgR30[i].recycle();
					ApiScriptGameData.cg_charImgR30[i] = null;
				}

				if (ApiScriptGameData.cg_accessory2Img[i] != null)
				{
					ApiScriptGameData.cg_accessory2Img[i].recycle();
					ApiScriptGameData.cg_accessory2Img[i] = null;
				}
			}
		}

		if (ApiScriptGameData.cg_backImg1 != null)
		{
			ApiScriptGameData.cg_backImg1.recycle();
			ApiScriptGameData.cg_backImg1 = null;
		}

		if (ApiScriptGameData.cg_backImg2 != null)
		{
			ApiScriptGameData.cg_backImg2.recycle();
			ApiScriptGameData.cg_backImg2 = null;
		}

		if (ApiScriptGameData.bmp_textWndImg != null)
		{
			ApiScriptGameData.bmp_textWndImg.recycle();
			ApiScriptGameData.bmp_textWndImg = null;
		}

		if (ApiScriptGameData.bmp_select != null)
		{
			ApiScriptGameData.bmp_select.recycle();
			ApiScriptGameData.bmp_select = null;
		}

		if (ApiScriptGameData.bmp_allow_up != null)
		{
			ApiScriptGameData.bmp_allow_up.recycle();
			ApiScriptGameData.bmp_allow_up = null;
		}

		if (ApiScriptGameData.bmp_allow_down != null)
		{
			ApiScriptGameData.bmp_allow_down.recycle();
			ApiScriptGameData.bmp_allow_down = null;
		}

		if (ApiMenuData.bg_img != null)
		{
			ApiMenuData.bg_img.recycle();
			ApiMenuData.bg_img = null;
		}

		if (ApiMenuData.title_history != null)
		{
			ApiMenuData.title_history.recycle();
			ApiMenuData.title_history = null;
		}

		if (ApiScriptGameData.img_mark_hayaokuri != null)
		{
			ApiScriptGameData.img_mark_hayaokuri.recycle();
			ApiScriptGameData.img_mark_hayaokuri = null;
		}

		if (ApiScriptGameData.gameResTbl != null)
		{
			ApiScriptGameData.gameResTbl.clear();
			ApiScriptGameData.gameResTbl = null;
		}

		if (ApiScriptGameData.gameResPos != null)
		{
			ApiScriptGameData.gameResPos.clear();
			ApiScriptGameData.gameResPos = null;
		}

		if (ApiScriptGameData.gameResSize != null)
		{
			ApiScriptGameData.gameResSize = null;
		}

		if (ApiScriptGameData.gameScenarioTbl != null)
		{
			ApiScriptGameData.gameScenarioTbl.clear();
			ApiScriptGameData.gameScenarioTbl = null;
		}

		if (ApiScriptGameData.imageNames != null)
		{
			ApiScriptGameData.imageNames.clear();
			ApiScriptGameData.imageNames = null;
		}

		if (ApiScriptGameData.soundNames != null)
		{
			ApiScriptGameData.soundNames.clear();
			ApiScriptGameData.soundNames = null;
		}

		if (ApiScriptGameData.currentGameText != null)
		{
			ApiScriptGameData.currentGameText = null;
		}

		if (ApiScriptGameData.currentScenarioText != null)
		{
			ApiScriptGameData.currentScenarioText = null;
		}

		if (ApiScriptGameData.game_currentGameText != null)
		{
			ApiScriptGameData.game_currentGameText = null;
		}
		System.gc();
	}

	public static void resetGameStatus(int theStatus)
	{
		// XOR with all ones is a bitwise NOT, so exactly the given bits are cleared: a status of
		// 0110 reset with 0100 leaves 0010.
		gameStatus &= (theStatus ^ 0xFFFFFFFF);
	}

	/**
	 * Each button bitmap is loaded only while its field is null. Repeated calls reuse the loaded
	 * images, and after relGame nulls them the next call loads them again.
	 */
	public static void setGameImages()
	{
		if (ApiScriptGameData.bmp_select == null)
		{
			ApiScriptGameData.bmp_select = ApiBitmapByte.getBitmap(ApiBitmapByte.getDrawableIdFromActivity(BUTTON_CHOICE));
		}
		if (ApiScriptGameData.bmp_allow_up == null)
		{
			ApiScriptGameData.bmp_allow_up = ApiBitmapByte.getBitmap(ApiBitmapByte.getDrawableIdFromActivity(BUTTON_ARROW_UP));
		}
		if (ApiScriptGameData.bmp_allow_down == null)
		{
			ApiScriptGameData.bmp_allow_down = ApiBitmapByte.getBitmap(ApiBitmapByte.getDrawableIdFromActivity(BUTTON_ARROW_DOWN));
		}
		if (ApiScriptGameData.img_mark_hayaokuri == null)
		{
			ApiScriptGameData.img_mark_hayaokuri = ApiBitmapByte.getBitmap(ApiBitmapByte.getDrawableIdFromActivity(BUTTON_SPEED));
		}
	}

	public static void setGameStatus(int theStatus)
	{
		gameStatus |= theStatus;
	}

	/**
	 * The order matters. The status is cleared, the saved position is copied into the script
	 * indices, and the settings and button images are loaded before the scene, then history and
	 * the skip icon. If gameScenarioInit finds no sheet and no scene is loaded, the text_mode read
	 * throws and the catch shows the error dialog.
	 */
	public static void setupGame()
	{
		ViewDlIndicator.removeIndicator();
		gameStatus = ApiScriptGameData.GAME_STATUS_NONE_BIT;
		ApiScriptGameData.sptGameTextNo = ApiGameData.play_game_text_id;
		ApiScriptGameData.sptScnarioTextNo = ApiGameData.play_scenario_text_id;
		ApiScriptGameData.sptTextLine = ApiGameData.play_text_line_id;

		ApiScriptGameData.textStrCnt = 0;
		try {
			ApiPreferences.loadSettingPrefer();
		} catch (Exception e1) {
			e1.printStackTrace();
			ApiErrorDialog.CreateDialog(1038);
		}
		setGameImages();
		gameScenarioInit();
		ViewDlOptHistory.initHistory();
		try {
			if (ApiScriptGameData.game_currentScenarioText.text_mode != 1)
			{
				ViewDlOptHistory.setHistory(ApiScriptGameData.sptGameTextNo, ApiScriptGameData.sptScnarioTextNo, ApiScriptGameData.sptTextLine);
			}
			EffectBlinkImages.setSkipIcon();
		}
		catch (Exception e) {
			e.printStackTrace();
			ApiErrorDialog.CreateDialog(1038);
		}
		ApiScriptGameData.is_game_flag = true;
		ApiScriptGameData.is_play_flag = true;
		ApiScriptGameData.auto_skip_flag = false;
		ApiScriptGameData.text_scroll_flag = false;
		System.gc();
	}

	/**
	 * Starts from next_no, then scans select_selected as pairs of sheet number and 1-based choice,
	 * stopping at the first pair whose choice is 0. For the pair {3, 2}, with scenario_no "3", the
	 * next sheet is select_next_no[1]. The array length must be even, or the i + 1 read runs past
	 * the end.
	 */
	private void transNextScenarioSheet()
	{
		if (!ApiScriptGameData.game_currentGameText.next_no.equals(""))
		{
			ApiScriptGameData.sptGameTextNo = Integer.parseInt(ApiScriptGameData.game_currentGameText.next_no);
		}
		for (int i = 0; i < ApiGameData.select_selected.length; i += 2)
		{
			if (ApiGameData.select_selected[(i + 1)] == 0)
			{
				break;
			}
			if (ApiGameData.select_selected[i] != Integer.parseInt(ApiScriptGameData.game_currentGameText.scenario_no))
				continue;
			ApiScriptGameData.sptGameTextNo = Integer.parseInt(ApiScriptGameData.game_currentGameText.select_next_no[(ApiGameData.select_selected[(i + 1)] - 1)]);
			break;
		}
	}

	public void controlGameKeyEvent()
	{
		// Input is ignored during the selection blink, during any in effect, or while an out
		// effect runs. Because of short-circuit order, isEffectOutFlag is called only when the
		// earlier tests fail and GAME_EFFOUT_END_BIT is not set.
		if ((isGameStatus(ApiScriptGameData.GAME_SELECTBLINK_BIT)) || (isAboutGameStatus(ApiScriptGameData.GAME_EFFIN_BIT)) || ((isGameStatus(ApiScriptGameData.GAME_EFFOUT_BIT)) && (!isGameStatus(ApiScriptGameData.GAME_EFFOUT_END_BIT))) || ((!isGameStatus(ApiScriptGameData.GAME_EFFOUT_END_BIT)) && (isEffectOutFlag() == true)))
		{
			return;
		}
		// A first press while the line is still appearing shows all of it at once; only a later
		// press advances.
		if (ApiScriptGameData.textStrCnt < ApiScriptGameData.scenario_text_length)
		{
			ApiScriptGameData.textStrCnt = ApiScriptGameData.scenario_text_length;
		}
		else if (ApiScriptGameData.text_scroll_flag == false)
		{
			// History is not recorded when the advance opened the selection screen or the new
			// scene uses text_mode 1.
			if ((!isGameStatus(ApiScriptGameData.GAME_CONNECT_BIT)) && (isSetTextIndex()))
			{
				gameScenarioInit();
				try {
					if ((!isGameStatus(ApiScriptGameData.GAME_SELECT_BIT)) && (ApiScriptGameData.game_currentScenarioText.text_mode != 1))
					{
						ViewDlOptHistory.setHistory(ApiScriptGameData.sptGameTextNo, ApiScriptGameData.sptScnarioTextNo, ApiScriptGameData.sptTextLine);
					}
				}
				catch (Exception e) {
					ApiErrorDialog.CreateDialog(1038);
					e.printStackTrace();
				}
			}
		}
		else
		{
			// When text_scroll_flag is set, the press continues with remain_scenario_text as the
			// new line, appearing from its first character.
			ApiScriptGameData.textStrCnt = 0;
			ApiScriptGameData.current_scenario_text = ApiScriptGameData.remain_scenario_text;
			ApiScriptGameData.scenario_text_length = ApiScriptGameData.current_scenario_text.length();
		}
	}

	public void decideSelectStr()
	{
		// GAME_SELECTBLINK_BIT holds off input until the blink countdown in draw ends, and draw
		// then loads the chosen scene.
		ApiScriptGameData.onSelectBlinkEffect = true;
		setGameStatus(ApiScriptGameData.GAME_SELECTBLINK_BIT);
		// Stores the choice in the first pair whose sheet slot is 0, as the sheet number and the
		// 1-based index. If no slot is free, nothing is stored. Both values are cast to byte, so a
		// sheet number of 200 is stored as -56.
		for (int i = 0; i < ApiGameData.select_selected.length - 1; i += 2)
		{
			if (ApiGameData.select_selected[i] != 0)
				continue;
			ApiGameData.select_selected[i] = (byte)ApiScriptGameData.sptGameTextNo;
			ApiGameData.select_selected[(i + 1)] = (byte)(ApiScriptGameData.selectedIndex + 1);
			break;
		}

		// select_id holds 1-based scene text numbers, so "7" becomes index 6. The scene is not
		// loaded here; the history entry still checks text_mode of the scene shown before the
		// choice.
		ApiScriptGameData.sptScnarioTextNo = (Integer.parseInt(ApiScriptGameData.game_currentGameText.select_id[ApiScriptGameData.selectedIndex]) - 1);
		ApiScriptGameData.sptTextLine = 0;

		if (ApiScriptGameData.game_currentScenarioText.text_mode != 1)
		{
			ViewDlOptHistory.setHistory(ApiScriptGameData.sptGameTextNo, ApiScriptGameData.sptScnarioTextNo, ApiScriptGameData.sptTextLine);
		}
	}

	public void draw(ApiGraphics graphics)
	{
		// Drawing order sets the layers: background, characters, text window, text, selection
		// overlay, effects, fast-forward mark, skip icon and debug output.
		DrawBg.drawBg(graphics);
		if (!isGameStatus(ApiScriptGameData.GAME_EFFIN_BIT))
		{
			// Vibration runs only while no in effect is active, so characters keep still during an
			// in effect.
			if (vibrator_flag == false)
			{
				vibrator_flag = EffectVibratePhone.vibratePhone(vibrator_flag);
			}
			vibratorTime = this.vibrateCharacter.characterVibrator(vibratorTime);
			ApiScriptGameData.charRXpos = this.vibrateCharacter.getResultRX();
			ApiScriptGameData.charLXpos = this.vibrateCharacter.getResultLX();
		}
		DrawChara.drawCharacter(graphics);
		if (ApiScriptGameData.game_currentScenarioText.text_mode != 1)
		{
			DrawTextWnd.drawTextWnd(graphics);
		}

		// Dialogue text is hidden during any in effect, out effect or selection, and in text_mode
		// 1.
		if ((!isAboutGameStatus(ApiScriptGameData.GAME_EFFIN_BIT | ApiScriptGameData.GAME_EFFOUT_BIT | ApiScriptGameData.GAME_SELECT_BIT)) && (ApiScriptGameData.game_currentScenarioText.text_mode != 1))
		{
			DrawText.drawText(graphics);
		}

		// While a choice is on screen, auto-skip is turned off and the return button loses its
		// listeners, so the menu cannot open. The blink branch below restores them.
		if (isGameStatus(ApiScriptGameData.GAME_SELECT_BIT))
		{
			ApiScriptGameData.auto_skip_flag = false;
			graphics.setColor(-16777216);
			graphics.fillRop(0, (int)(0.0F * gra.dSizeY), ApiDispLayoutMgr.BASE_DRAW_AREA_X, 960, 220);
			if (ViewDlGame.buttonReturn != null)
			{
				ViewDlGame.buttonReturn.setOnTouchListener(null);
				ViewDlGame.buttonReturn.setOnClickListener(null);
			}
			DrawSelectStr.drawSelectString(graphics);
		}

		if (isGameStatus(ApiScriptGameData.GAME_SELECTBLINK_BIT))
		{
			blinkTime -= 1;
			if ((blinkTime <= 0) || (ApiGameData.noStopFlag == 2))
			{
				ApiScriptGameData.sptTextLine = 0;
				resetGameStatus(ApiScriptGameData.GAME_SELECT_BIT | ApiScriptGameData.GAME_SELECTBLINK_BIT);
				ViewDlGame.buttonReturn.setOnTouchListener(ViewDlGame.buttonOnTouchListener);
				ViewDlGame.buttonReturn.setOnClickListener(ViewDlGame.buttonGameMenuOnClickListener);
				gameScenarioInit();
			}

		}

		// Called until effectAllEnd sets GAME_EFFIN_END_BIT. This also happens in scenes without
		// an in effect, because drawEffectIn also scrolls the background.
		if (!isGameStatus(ApiScriptGameData.GAME_EFFIN_END_BIT))
		{
			drawEffectIn(graphics);
		}

		if (isGameStatus(ApiScriptGameData.GAME_EFFOUT_BIT))
		{
			drawEffectOut(graphics);
		}

		if (ApiGameData.ThrowTextFlg == true)
		{
			// The mark sits (2.5 × width − speedDisplayX) × dSizeX from the right edge. With a
			// width of 40 and speedDisplayX 20, that is 80 × dSizeX.
			gra.drawImage(ApiScriptGameData.img_mark_hayaokuri, ApiGameData.GAME_DRAW_AREA_X - (int)((ApiScriptGameData.img_mark_hayaokuri.getWidth() * 2.5D - ApiGameData.speedDisplayX) * gra.dSizeX), (int)(ApiGameData.speedDisplayY * gra.dSizeY), 0.85F * gra.dSizeX);
		}

		if (ApiScriptGameData.auto_skip_flag == true)
		{
			skipBlinkTime -= 1;
			if (skipBlinkTime <= 5)
			{
				// Centers the skip icon by halving the space left over around its scaled size on
				// each axis.
				gra.drawImage(EffectBlinkImages.img_skip, (ApiGameData.GAME_DRAW_AREA_X - (int)(EffectBlinkImages.img_skip.getWidth() * gra.dSizeX)) / 2, (ApiGameData.GAME_DRAW_AREA_Y - (int)(EffectBlinkImages.img_skip.getHeight() * gra.dSizeY)) / 2);
			}

			if (skipBlinkTime <= 0)
			{
				skipBlinkTime = 10;
			}
		}

		// The script debug overlay needs both the GAME_DEBUGWND_BIT flag and a debuggable build.
		if ((isGameStatus(ApiScriptGameData.GAME_DEBUGWND_BIT)) && (ApiTraceLog.isDebuggable()))
		{
			DebugPrintScript.debugPrint(graphics);
		}
	}
}
