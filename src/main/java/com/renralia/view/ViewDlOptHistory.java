/*
 * Shows a backlog of past scenario text as pages. loadHistory rebuilds two parallel lists of
 * game-text and scenario-text numbers by replaying the scenario table up to the current play
 * position, following recorded choices. setHistory adds to those lists during play, drawHistory
 * renders the page at ApiMenuData.hist_vector_idx, and contolHistoryClick pages through them or
 * toggles menu flags. initHistory must run first, because it loads the bitmaps, creates the lists
 * and computes the layout. ApiMenuData.hist_pager_count holds the index of the last page, or -1
 * when there are none.
 */
package com.renralia.view;

import android.graphics.Bitmap;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiFont;
import com.renralia.api.ApiGameData;
import com.renralia.api.ApiGraphics;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiMenuData;
import com.renralia.api.ApiScriptGameData;
import com.renralia.api.ApiTraceLog;
import com.renralia.script.ScriptGameText;
import com.renralia.script.ScriptScenarioText;

import java.math.BigDecimal;
import java.util.Vector;

public class ViewDlOptHistory {

	/**
	 * Reference-screen X, 540 - 75 = 465. It is scaled by dSizeX when drawn and hit-tested.
	 */
	private static final int RIGHT_ALLOW_HISTORY_X = ViewDlOptHistory.STANDARD_WIDTH - 75;
	/**
	 * Reference-screen Y, scaled by dSizeY; the click test also uses it as the top bound of the
	 * left arrow.
	 */
	private static final int RIGHT_ALLOW_HISTORY_Y = 270;

	public static final int LEFT_ALLOW_HISTORY_X = 7;
	public static final int LEFT_ALLOW_HISTORY_Y = 270;

	// 基準画面サイズ
	private static final int STANDARD_WIDTH = 540;
	private static final int STANDARD_HEIGHT = 960;

	/**
	 * The panel fills 95% of the display; a 1080-wide display gives bgImgwidth 1026 and bgImgX
	 * (1080 - 1026) / 2 = 27.
	 */
	private static final float SPACESCALE = 0.95f;

	/**
	 * First line index of the page to draw; it is reset to 0 by initHistory and on every page
	 * change.
	 */
	private static int history_start_idx;

	// 画像ファイル名
	private static final String FILE_BUTTON_ALLOW_RIGHT = "button_right"; //→ボタン
	private static final String FILE_BUTTON_ALLOW_LEFT = "button_left"; //←ボタン
	private static final String FILE_BG_MENU = "bg_menu"; //設定画面背景
	private static final String FILE_BAR_LOG = "bar_menu_log"; //バー


	public static Bitmap bmp_history_allow_right;
	public static Bitmap bmp_history_allow_left;

	public static BigDecimal titleBarImgScalingX;
	public static BigDecimal titleBarImgScalingY;

	private static int bgImgX;
	private static int bgImgY;

	private static int titleBarImgWidth;
	private static int titleBarImgHeight;
	private static int titleBarImgX;
	private static int titleBarImgY;

	private static int closeButtonImgWidth;
	private static int closeButtonImgHeight;

	private static int historyGameTextNo; // 履歴ゲームテキスト番号
	public static int bgImgwidth;
	public static int bgImgHeight;
	/**
	 * Each entry is one page's game text number; the same index in historyScenarioText holds its
	 * scenario index, and both are always appended together.
	 */
	private static Vector<Integer> historyGameText; // 履歴ゲーム
	private static Vector<Integer> historyScenarioText; // 履歴シナリオ
	/**
	 * Line of the current scenario after which drawing stops on the last page.
	 */
	private static int historyTextLine; // 履歴テキストライン

	public static void controlHistory(int dCount) {

	}

	// 描画
	public static void drawHistory(ApiGraphics g) {

		// The panel and bar are drawn at display-pixel positions computed in initHistory, without
		// dSizeX/dSizeY scaling.
		g.drawImage(ApiMenuData.bg_img, bgImgX, bgImgY, bgImgwidth, bgImgHeight); //背景
		g.drawImage(ApiMenuData.title_history, titleBarImgX, titleBarImgY,
				titleBarImgWidth, titleBarImgHeight); //バー
		// The close button is right-aligned inside the panel margin at x = DISP_SIZE_X - bgImgX -
		// closeButtonImgWidth, and its bitmap is fetched on every draw.
		g.drawImage(//クローズボタン
				ApiBitmapByte.getBitmap(ApiBitmapByte
						.getDrawableIdFromActivity("button_close")),
						ApiGameData.DISP_SIZE_X - (bgImgX + closeButtonImgWidth), bgImgY,
						closeButtonImgWidth, closeButtonImgHeight);

		String brTxt = null;
		String nameTxt = null;

		int startHistY = 0;


		// With hist_pager_count at -1 there are no pages, so only the frame is drawn; otherwise
		// the selected page also overwrites the shared currentGameText and currentScenarioText.
		if (0 <= ApiMenuData.hist_pager_count) {
			historyGameTextNo = historyGameText
					.get(ApiMenuData.hist_vector_idx); // 履歴ゲーム状態番号
			ApiMenuData.hist_scnarioText_no = historyScenarioText
					.get(ApiMenuData.hist_vector_idx); // 履歴シナリオ状態番号
			ApiScriptGameData.currentGameText = ApiScriptGameData.gameScenarioTbl
					.get(historyGameTextNo + ""); // 現在のゲーム状態データ
			ApiScriptGameData.currentScenarioText = ApiScriptGameData.currentGameText.texts
					.get(ApiMenuData.hist_scnarioText_no); // 現在のシナリオ状態データ

			// Text starts one font width right of the scaled bar x, and its first baseline sits
			// below the bar's vertical middle, shifted down by the ascent.
			int x = ((int) (titleBarImgX * g.dSizeX)) + g.fontWidth();
			int y = ((int) ((bgImgY + (titleBarImgHeight / 2)) * g.dSizeY)) + (int) (startHistY * g.dSizeY)
					+ g.fontAscent();

			g.setFont(ApiFont.getHistoryTextSize());

			for (int idx = history_start_idx; idx < ApiScriptGameData.currentScenarioText.texts.length; ++idx) {
				// Header 0 draws in the contents colour and any other header in the heroine
				// colour; the same header also indexes view_names.
				if (ApiScriptGameData.currentScenarioText.headers[idx] == 0)
					g.setColor(ApiGameData.CONTENTS_COLOR);
				else
					g.setColor(ApiGameData.HISTORY_HEROINE_COLOR);

				// 最終行の履歴描画抑止
				if (idx == ApiScriptGameData.sptTextLine + 1
						&& ApiMenuData.hist_vector_idx == ApiMenuData.hist_pager_count) {
					// On the last page, lines past sptTextLine have not been shown in play yet, so
					// they are left out.
					break;
				}

				//名前
				y += g.fontHeight();
				nameTxt = ApiScriptGameData.view_names[ApiScriptGameData.currentScenarioText.headers[idx]];
				// drawText returns the next y, so the text below starts under the name; the wrap
				// width leaves the left margin x on both sides, and hist_animesion_px shifts the
				// block sideways.
				y = g.drawText(ApiScriptGameData.view_names[ApiScriptGameData.currentScenarioText.headers[idx]], x
						+ ApiMenuData.hist_animesion_px, y, ApiGameData.DISP_SIZE_X - (x * 2),
						nameTxt.length(), (int) (g.dSizeY * 5.0F),
						false, false, 0);



				brTxt = ApiScriptGameData.currentScenarioText.texts[idx];
				y = g.drawText(ApiScriptGameData.currentScenarioText.texts[idx],
						x + ApiMenuData.hist_animesion_px, y, ApiGameData.DISP_SIZE_X - (x * 2),
						brTxt.length(), (int) (g.dSizeY * 5.0F),
						false, false, 0);


				// 最終行の履歴描画抑止(シナリオ単位)
				if (ApiMenuData.hist_vector_idx == ApiMenuData.hist_pager_count
						&& ApiGameData.play_scenario_text_id == ApiMenuData.hist_scnarioText_no
						&& idx == historyTextLine) {
					// This test comes after drawing, so historyTextLine itself is still shown when
					// the last page is the scenario now playing.
					break;
				}
			}

			// The counter grows once per draw; (allow_anime >> 4) % 2 is 0 for frames 0-15 and 1
			// for 16-31, so each arrow moves 5 pixels outward every 16 frames.
			++ApiScriptGameData.allow_anime;
			// 次へボタン
			if (ApiMenuData.hist_vector_idx != ApiMenuData.hist_pager_count) {
				// The next arrow is only drawn while a later page exists, the same condition the
				// click handler checks.
				g.drawImage(
						bmp_history_allow_right,
						((int) (RIGHT_ALLOW_HISTORY_X * g.dSizeX))
						+ ((ApiScriptGameData.allow_anime >> 4) % 2) * 5,
						(int) (RIGHT_ALLOW_HISTORY_Y * g.dSizeY));
			}

			// 前へボタン
			if (0 < ApiMenuData.hist_vector_idx) {
				g.drawImage(
						bmp_history_allow_left,
						((int) (LEFT_ALLOW_HISTORY_X * g.dSizeX))
						- ((ApiScriptGameData.allow_anime >> 4) % 2) * 5,
						(int) (LEFT_ALLOW_HISTORY_Y * g.dSizeY));
			}

			// Restores the normal font so other screens are not drawn in the history size.
			g.setFont(ApiFont.getNormalTextSize());

		}
	}

	// 履歴初期化
	public static void initHistory() {
		ApiTraceLog.LogD("initHistory = OK");

		// Bitmaps load once and are kept across calls, while the lists, indexes and layout are
		// rebuilt on every call.
		if (bmp_history_allow_left == null) {
			bmp_history_allow_left = ApiBitmapByte.getBitmap(ApiBitmapByte.getDrawableIdFromActivity(FILE_BUTTON_ALLOW_LEFT)); //←
		}
		if (bmp_history_allow_right == null) {
			bmp_history_allow_right = ApiBitmapByte.getBitmap(ApiBitmapByte.getDrawableIdFromActivity(FILE_BUTTON_ALLOW_RIGHT)); //→
		}
		if (ApiMenuData.bg_img == null) {
			ApiMenuData.bg_img = ApiBitmapByte.getBitmap(ApiBitmapByte.getDrawableIdFromActivity(FILE_BG_MENU));  // 背景
		}

		if (ApiMenuData.title_history == null) {
			ApiMenuData.title_history = ApiBitmapByte.getBitmap(ApiBitmapByte.getDrawableIdFromActivity(FILE_BAR_LOG));
		}

		historyGameText = new Vector<Integer>();
		historyScenarioText = new Vector<Integer>();
		ApiMenuData.hist_vector_idx = 0;
		historyGameTextNo = 0;
		ApiMenuData.hist_scnarioText_no = 0;
		historyTextLine = 0;
		// -1 marks an empty history; each added page increments it, so it always equals the list
		// size minus one.
		ApiMenuData.hist_pager_count = -1;
		history_start_idx = 0;



		//全画面（仮数字）
		bgImgwidth = (int) (ApiGameData.DISP_SIZE_X * SPACESCALE);
		bgImgHeight = (int) (ApiGameData.DISP_SIZE_Y * SPACESCALE);
		bgImgX = (ApiGameData.DISP_SIZE_X - bgImgwidth) / 2;
		bgImgY = (ApiGameData.DISP_SIZE_Y - bgImgHeight) / 2;

		//バー場所
		titleBarImgWidth = (int) (bgImgwidth * SPACESCALE);
		// This needs title_history to be loaded above. The height is scaled by display height /
		// 960.
		titleBarImgHeight = (int) (ApiMenuData.title_history.getHeight() * (ApiGameData.DISP_SIZE_Y / (float) STANDARD_HEIGHT));
		titleBarImgX = (ApiGameData.DISP_SIZE_X - titleBarImgWidth) / 2;
		// The bar sits at 1.5 × bgImgY; a 1920-high display gives bgImgHeight 1824, bgImgY 48 and
		// titleBarImgY 72.
		titleBarImgY = bgImgY + (bgImgY / 2);

		//バツ
		closeButtonImgWidth = (int) ((ApiGameData.DISP_SIZE_X / (float) STANDARD_WIDTH)
				* ApiBitmapByte.getBitmap(ApiBitmapByte
				.getDrawableIdFromActivity("button_close"))
				.getWidth());
		// The button is square and scaled by display width / 540; for a 1080-wide display a
		// 60-pixel bitmap becomes 120.
		closeButtonImgHeight = closeButtonImgWidth;
	}

	// 履歴ロード
	public static void loadHistory() {
		// Holds a jump target from a choice; it replaces gameTextNo at the top of the next outer
		// pass, overriding the loop's own increment.
		int gameTextNoWrk = 0; // ゲームテキスト番号ワーク

		initHistory();

		// Game texts are keyed by 1-based numbers as strings.
		for (int gameTextNo = 1; gameTextNo <= ApiScriptGameData.gameScenarioTbl
				.size(); ++gameTextNo) {
			if (gameTextNoWrk != 0) {
				gameTextNo = gameTextNoWrk;
				gameTextNoWrk = 0;
			}
			ScriptGameText gameText = ApiScriptGameData.gameScenarioTbl
					.get(gameTextNo + "");
			for (int scenarioTextNo = 0; scenarioTextNo < gameText.texts.size(); ++scenarioTextNo) {
				ScriptScenarioText scenarioText = gameText.texts
						.get(scenarioTextNo);

				// At the choice point, select_selected is read as pairs (scenario number, chosen
				// option starting at 1), and scanning stops at the first pair whose option is 0.
				if (String.valueOf(scenarioTextNo)
						.equals(gameText.select_begin_id)) {
					// 選択テキストが選択されているか確認
					for (int count = 0; count < ApiGameData.select_selected.length
							&& ApiGameData.select_selected[count + 1] != 0; count = count + 2) {
						if (ApiGameData.select_selected[count] == Integer
								.parseInt(gameText.scenario_no)) {
							// An empty entry means that option does not jump; option n uses array
							// slot n - 1.
							if (!gameText.select_next_no[ApiGameData.select_selected[count + 1] - 1].equals("")) {
								gameTextNoWrk = Integer
										.parseInt(gameText.select_next_no[ApiGameData.select_selected[count + 1] - 1]);
							}
							if (!gameText.select_id[ApiGameData.select_selected[count + 1] - 1].equals("")) {
								// Set one below the target so the loop's increment resumes at
								// select_id.
								scenarioTextNo = Integer
										.parseInt(gameText.select_id[ApiGameData.select_selected[count + 1] - 1]) - 1;
							}
							break;
						}
					}
				}

				// Entries with text_mode 1 never become pages.
				if (scenarioText.text_mode != 1) {
					historyGameText.addElement(gameTextNo);
					historyScenarioText.addElement(scenarioTextNo);
					++ApiMenuData.hist_pager_count;
				}
				// Replay ends at the current play position; the outer check below stops the
				// game-text loop as well.
				if (gameTextNo == ApiGameData.play_game_text_id
						&& scenarioTextNo == ApiGameData.play_scenario_text_id) {
					break;
				}
			}
			if (gameTextNo == ApiGameData.play_game_text_id) {
				break;
			}
		}
		// 履歴を出力するテキストラインを設定
		historyTextLine = ApiGameData.play_text_line_id;
	}

	// 履歴設定
	public static void setHistory(int gameTextNo, int scenarioTextNo,
			int textLine) {
		// 履歴メニューのページ数が追加される場合
		if (textLine == 0) {
			historyGameText.addElement(gameTextNo);
			historyScenarioText.addElement(scenarioTextNo);
			++ApiMenuData.hist_pager_count;
		}
		// 履歴を出力するテキストライン番号を設定
		historyTextLine = textLine;
	}

	public static void contolHistoryClick(ApiGraphics g, int mousePosX,
			int mousePosY) {
		// Logs the bottom edge of the right arrow's hit area.
		ApiTraceLog.LogD("領域Ry" + (int) (g.dSizeY * RIGHT_ALLOW_HISTORY_Y
				+ bmp_history_allow_right.getHeight()));
		// 前へ
		if (((int) (g.dSizeX * LEFT_ALLOW_HISTORY_X)) < mousePosX
				&& mousePosX < ((int) (g.dSizeX * LEFT_ALLOW_HISTORY_X + bmp_history_allow_left
						.getWidth()))
				&& ((int) (g.dSizeY * RIGHT_ALLOW_HISTORY_Y)) < mousePosY
				&& mousePosY < ((int) (g.dSizeY * LEFT_ALLOW_HISTORY_Y + bmp_history_allow_left
						.getHeight()))) {
			// Strict bounds, so touches on the edge pixels miss; moving back is ignored on the
			// first page and resets the start line.
			if (0 < ApiMenuData.hist_vector_idx) {
				ApiMediaMgr.startSoundEffect("se_01.ogg");
				history_start_idx = 0;
				ApiMenuData.hist_vector_idx--;
			}
		}
		// 次へ
		else if (((int) (g.dSizeX * RIGHT_ALLOW_HISTORY_X)) < mousePosX
				&& mousePosX < (bmp_history_allow_right
						.getWidth() + RIGHT_ALLOW_HISTORY_X) * g.dSizeX
				&& ((int) (g.dSizeY * RIGHT_ALLOW_HISTORY_Y)) < mousePosY
				&& mousePosY < ((int) ((bmp_history_allow_right
						.getHeight() + RIGHT_ALLOW_HISTORY_Y) * g.dSizeY))) {
			// Only advances up to hist_pager_count, matching when the next arrow is drawn.
			if (ApiMenuData.hist_vector_idx < ApiMenuData.hist_pager_count) {
				ApiMediaMgr.startSoundEffect("se_01.ogg");
				history_start_idx = 0;
				ApiMenuData.hist_vector_idx++;
			}
		}
		// バツボタン
		else if (
				bgImgY < mousePosY && mousePosY < (bgImgY + closeButtonImgHeight)//バツボタンの領域Y
				&& (ApiGameData.DISP_SIZE_X - (bgImgX + closeButtonImgWidth)) < mousePosX && mousePosX < ApiGameData.DISP_SIZE_X - (bgImgX + titleBarImgX) + closeButtonImgWidth) //バツボタンの領域X
				{
			// When history_flag is false and play is running, this shows the history and hides the
			// menu and settings; when it is true, it plays se_02 and returns to settings.
			if (ApiMenuData.history_flag == false) {
				if (ApiScriptGameData.is_play_flag) {
					ApiMenuData.initFlg = true;
					ApiMenuData.is_menu_flag = false; //メニュー非表示
					ApiMenuData.setting_flag = false; // 設定非表示
					ApiMenuData.history_flag = true; //履歴表示
				}

			} else {
				ApiMediaMgr.startSoundEffect("se_02.ogg");
				ApiTraceLog.LogD("History TOUCH 2");
				ApiMenuData.setting_flag = true; // 設定表示
				ApiMenuData.history_flag = false; //履歴非表示

			}
		}

	}

}
