/*
 * Turns the element names and values of a WBXML-encoded game script into game data kept in static
 * fields of ApiScriptGameData and ApiGameData. Two tag tables map token indices to element names
 * for two script layouts, and each is handed out as a one-page codepage. The code relies on pack
 * and endTag being called in document order. "game" resets all shared state, "scenario_no" opens a
 * ScriptGameText, "text_no" opens a ScriptScenarioText, endTag("text") splits that text and
 * attaches it to the open scenario, and endTag("scenario") files the scenario under its number.
 * scriptAppFlag chooses between single character-image fields and multi-slot image arrays.
 */
package com.renralia.script;

import com.renralia.api.ApiGameData;
import com.renralia.api.ApiScriptGameData;

import java.util.Hashtable;
import java.util.Vector;

public final class ScriptWbxmlPack {
	/**
	 * Tag names indexed by token (array index equals token). This layout has eight choices, a to
	 * h, plus accessory and multi-image text fields.
	 */
	private final String[] WBXML_CODEPAGE_ARRAY30 = {
			"game",// 0x00
			"game_id",// 0x01
			"game_name",// 0x02
			"app_name",// 0x03
			"today_play_max",// 0x04
			"game_type",// 0x05
			"view_name",// 0x06
			"textImage",// 0x07
			"resources",// 0x08
			"image",// 0x09
			"sound",// 0x0a
			"scenarios",// 0x0b
			"scenario",// 0x0c
			"scenario_no",// 0x0d
			"next_no",// 0x0e
			"select_a",// 0x0f
			"select_b",// 0x10
			"select_c",// 0x11
			"select_d",// 0x12
			"select_e",// 0x13
			"select_f",// 0x14
			"select_g",// 0x15
			"select_h",// 0x16
			"select_a_point",// 0x17
			"select_b_point",// 0x18
			"select_c_point",// 0x19
			"select_d_point",// 0x1a
			"select_e_point",// 0x1b
			"select_f_point",// 0x1c
			"select_g_point",// 0x1d
			"select_h_point",// 0x1e
			"select_a_id",// 0x1f
			"select_b_id",// 0x20
			"select_c_id",// 0x21
			"select_d_id",// 0x22
			"select_e_id",// 0x23
			"select_f_id",// 0x24
			"select_g_id",// 0x25
			"select_h_id",// 0x26
			"select_a_next_no",// 0x27
			"select_b_next_no",// 0x28
			"select_c_next_no",// 0x29
			"select_d_next_no",// 0x2a
			"select_e_next_no",// 0x2b
			"select_f_next_no",// 0x2c
			"select_g_next_no",// 0x2d
			"select_h_next_no",// 0x2e
			"select_begin_id",// 0x2f
			"texts",// 0x30
			"text",// 0x31
			"text_no",// 0x32
			"text_end",// 0x33
			"text_mode",// 0x34
			"text_backImg",// 0x35
			"text_accessory_1",// 0x36
			"text_charImgL",// 0x37
			"text_charImgR",// 0x38
			"text_accessory_2",// 0x39
			"text_voice",// 0x3a
			"text_brind",// 0x3b
			"text_size",// 0x3c
			"text_char_vive",// 0x3d
			"text_str_vive",// 0x3e
			"text_device_vive",// 0x3f
			"text_scroll",// 0x40
			"text_flush",// 0x41
			"text_text",// 0x42
	};
	/**
	 * Layout with six choices, a to f, and the RB/LB character images. From select_a_point onward
	 * the same names sit at different indices than in ARRAY30, so the two tables are not
	 * interchangeable.
	 */
	private final String[] WBXML_CODEPAGE_ARRAY23 = {
			"game",// 0x00
			"game_id",// 0x01
			"game_name",// 0x02
			"app_name",// 0x03
			"today_play_max",// 0x04
			"game_type",// 0x05
			"view_name",// 0x06
			"textImage",// 0x07
			"resources",// 0x08
			"image",// 0x09
			"sound",// 0x0a
			"scenarios",// 0x0b
			"scenario",// 0x0c
			"scenario_no",// 0x0d
			"next_no",// 0x0e
			"select_a",// 0x0f
			"select_b",// 0x10
			"select_c",// 0x11
			"select_d",// 0x12
			"select_e",// 0x13
			"select_f",// 0x14
			"select_a_point",// 0x15
			"select_b_point",// 0x16
			"select_c_point",// 0x17
			"select_d_point",// 0x18
			"select_e_point",// 0x19
			"select_f_point",// 0x1a
			"select_a_id",// 0x1b
			"select_b_id",// 0x1c
			"select_c_id",// 0x1d
			"select_d_id",// 0x1e
			"select_e_id",// 0x1f
			"select_f_id",// 0x20
			"select_a_next_no",// 0x21
			"select_b_next_no",// 0x22
			"select_c_next_no",// 0x23
			"select_d_next_no",// 0x24
			"select_e_next_no",// 0x25
			"select_f_next_no",// 0x26
			"select_begin_id",// 0x27
			"texts",// 0x28
			"text",// 0x29
			"text_no",// 0x2a
			"text_end",// 0x2b
			"text_mode",// 0x2c
			"text_backImg",// 0x2d
			"text_charImgR",// 0x2e
			"text_charImgL",// 0x2f
			"text_charImgRB",// 0x30
			"text_charImgLB",// 0x31
			"text_voice",// 0x32
			"text_brind",// 0x33
			"text_size",// 0x34
			"text_char_vive",// 0x35
			"text_str_vive",// 0x36
			"text_device_vive",// 0x37
			"text_scroll",// 0x38
			"text_flush",// 0x39
			"text_text",// 0x3a
	};
	public ScriptWbxmlPack() {
		super();
	}
	/**
	 * Returns "" for null or empty text; otherwise substitutes both name placeholders. For
	 * example, "Hi [USER_FIRST_NAME]" with first_name " A " gives "Hi A", because replace trims
	 * the substitute.
	 */
	public static final String parseScenarioText(String text, String first_name, String last_name) {
		if (text == null || text.equals("")) {
			return "";
		}
		text = replace(text, "[USER_FIRST_NAME]", first_name);
		text = replace(text, "[USER_LAST_NAME]", last_name);
		return text;
	}
	/**
	 * The search runs on an upper-cased copy, so s1 must itself be upper case; it then matches in
	 * any letter case, e.g. "[user_last_name]" also hits. A null s2 counts as "", and s2 is always
	 * trimmed before use.
	 */
	public static final String replace(String msg, String s1, String s2) {
		if (s2 == null) {
			s2 = "";
		}
		s2 = s2.trim();
		// Each pass searches again from the start of the updated message, so every occurrence gets
		// replaced, not just the first.
		for (int index = msg.toUpperCase().indexOf(s1); index != -1; index = msg
				.toUpperCase().indexOf(s1)) {
			StringBuffer sb = new StringBuffer(msg);
			sb.delete(index, index + s1.length());
			sb.insert(index, s2);
			msg = sb.toString();
		}
		return msg;
	}
	/**
	 * Only "scenario" and "text" closings do work here; every other closing tag is ignored.
	 */
	public void endTag(String name) {
		if (name.equals("scenario")) {
			// Needs currentGameText opened by an earlier "scenario_no". A later scenario with the
			// same number replaces the earlier entry in the Hashtable.
			ApiScriptGameData.gameScenarioTbl.put(ApiScriptGameData.currentGameText.scenario_no, ApiScriptGameData.currentGameText);
			ApiScriptGameData.currentGameText = null;
		} else if (name.equals("text")) {
			ScriptScenarioText.splitText(ApiScriptGameData.currentScenarioText);
			// headers is sized to the texts array as splitText leaves it, one header per piece; a
			// skipped piece keeps header 0.
			ApiScriptGameData.currentScenarioText.headers = new int[ApiScriptGameData.currentScenarioText.texts.length];
			String s_tmp = "";
			for (int i = 0; i < ApiScriptGameData.currentScenarioText.texts.length; i++) {
				// A piece shorter than 3 characters cannot hold a bracketed number plus text, so
				// it keeps header 0 and stays unchanged.
				if (ApiScriptGameData.currentScenarioText.texts[i].length() < 3) {
					continue;
				}
				// strip the leading "[n]" header and keep its number
				s_tmp = ApiScriptGameData.currentScenarioText.texts[i]
						.substring(
								0,
								ApiScriptGameData.currentScenarioText.texts[i]
										.indexOf("]") + 1);
				// For the piece "[12]Hello", s_tmp is "[12]", the header becomes 12 and the piece
				// becomes "Hello". A non-numeric header makes parseInt throw
				// NumberFormatException.
				ApiScriptGameData.currentScenarioText.headers[i] = Integer
						.parseInt(s_tmp.substring(1, s_tmp.indexOf("]")));
				ApiScriptGameData.currentScenarioText.texts[i] = ApiScriptGameData.currentScenarioText.texts[i]
						.substring(s_tmp.length());
			}
			// Requires an open currentGameText, so text elements must come after "scenario_no" and
			// before the scenario closes.
			ApiScriptGameData.currentGameText.texts.addElement(ApiScriptGameData.currentScenarioText);
			ApiScriptGameData.currentScenarioText = null;
		}
	}
	/**
	 * Wraps the table as page 0 of a one-page codepage. The inner array made by new String[1][1]
	 * is replaced at once. The field itself is stored, so changes by the caller reach this
	 * instance's table.
	 */
	public String[][] getCodePage23() {
		String[][] codePage = new String[1][1];
		codePage[0] = WBXML_CODEPAGE_ARRAY23;
		return codePage;
	}
	public String[][] getCodePage30() {
		String[][] codePage = new String[1][1];
		codePage[0] = WBXML_CODEPAGE_ARRAY30;
		return codePage;
	}
	/**
	 * Dispatches on the element name; unknown names and "game_name" change nothing. Most branches
	 * dereference currentGameText or currentScenarioText and so depend on the opening elements
	 * having come first.
	 */
	public void pack(String name, String value) {
		if (name.equals("game")) {
			// A "game" element starts a fresh script: it drops all resource lists, scenarios and
			// open objects left from any earlier parse.
			ApiScriptGameData.textImageName = null;
			ApiScriptGameData.imageNames = new Vector<String>();
			ApiScriptGameData.soundNames = new Vector<String>();
			ApiScriptGameData.gameScenarioTbl = new Hashtable<String, ScriptGameText>();
			ApiScriptGameData.currentGameText = null;
			ApiScriptGameData.currentScenarioText = null;
			for(int k = 0;k<ApiScriptGameData.view_names.length;k++){
				ApiScriptGameData.view_names[k] = null;
			}
			// Slot 31 is set to "" rather than null, so the view_name loop never fills it.
			// view_names needs at least 32 slots or this throws ArrayIndexOutOfBoundsException.
			ApiScriptGameData.view_names[31] = "";
		} else if (name.equals("game_id")) {
			// A non-numeric game id throws NumberFormatException.
			ApiGameData.game_id = Integer.parseInt(value);
		} else if (name.equals("app_name")) {
			ApiGameData.app_name = value;
		} else if (name.equals("game_name")) {
		} else if (name.equals("view_name")) {
			// fill the first free slot
			for(int k = 0;k<ApiScriptGameData.view_names.length;k++){
				if(ApiScriptGameData.view_names[k] == null){
					// Player names are substituted before storing. If every slot is already
					// non-null, the value is silently dropped.
					ApiScriptGameData.view_names[k] = parseScenarioText(value, ApiGameData.first_name, ApiGameData.last_name);
					break;
				}
			}
		} else if (name.equals("textImage")) {
			ApiScriptGameData.textImageName = value;
		} else if (name.equals("image")) {
			// Blank or whitespace-only names are skipped, but an accepted name is stored
			// untrimmed.
			if (value != null && !value.trim().equals("")) {
				ApiScriptGameData.imageNames.addElement(value);
			}
		} else if (name.equals("sound")) {
			if (value != null && !value.trim().equals("")) {
				ApiScriptGameData.soundNames.addElement(value);
			}
		} else if (name.equals("scenario_no")) {
			// Opens a new scenario keyed by value; the choice, point and id fields below all write
			// into this object.
			ApiScriptGameData.currentGameText = new ScriptGameText(value);
		} else if (name.equals("next_no")) {
			ApiScriptGameData.currentGameText.next_no = value;
		} else if (name.equals("select_a")) {
			// Choice letters map to indices a=0 through h=7, the same indexing as select_point,
			// select_id and select_next_no.
			ApiScriptGameData.currentGameText.getSelect()[0] = parseScenarioText(value,
					ApiGameData.first_name, ApiGameData.last_name);
		} else if (name.equals("select_b")) {
			ApiScriptGameData.currentGameText.getSelect()[1] = parseScenarioText(value,
					ApiGameData.first_name, ApiGameData.last_name);
		} else if (name.equals("select_c")) {
			ApiScriptGameData.currentGameText.getSelect()[2] = parseScenarioText(value,
					ApiGameData.first_name, ApiGameData.last_name);
		} else if (name.equals("select_d")) {
			ApiScriptGameData.currentGameText.getSelect()[3] = parseScenarioText(value,
					ApiGameData.first_name, ApiGameData.last_name);
		} else if (name.equals("select_e")) {
			ApiScriptGameData.currentGameText.getSelect()[4] = parseScenarioText(value,
					ApiGameData.first_name, ApiGameData.last_name);
		} else if (name.equals("select_f")) {
			ApiScriptGameData.currentGameText.getSelect()[5] = parseScenarioText(value,
					ApiGameData.first_name, ApiGameData.last_name);
		} else if (name.equals("select_g")) {
			ApiScriptGameData.currentGameText.getSelect()[6] = parseScenarioText(value,
					ApiGameData.first_name, ApiGameData.last_name);
		} else if (name.equals("select_h")) {
			ApiScriptGameData.currentGameText.getSelect()[7] = parseScenarioText(value,
					ApiGameData.first_name, ApiGameData.last_name);
		} else if (name.equals("select_a_point")) {
			// An empty point leaves the existing entry unchanged; any other non-numeric value
			// throws NumberFormatException.
			if(!value.equals("")){
				ApiScriptGameData.currentGameText.select_point[0] = Integer.parseInt(value);
			}
		} else if (name.equals("select_b_point")) {
			if(!value.equals("")){
				ApiScriptGameData.currentGameText.select_point[1] = Integer.parseInt(value);
			}
		} else if (name.equals("select_c_point")) {
			if(!value.equals("")){
				ApiScriptGameData.currentGameText.select_point[2] = Integer.parseInt(value);
			}
		} else if (name.equals("select_d_point")) {
			if(!value.equals("")){
				ApiScriptGameData.currentGameText.select_point[3] = Integer.parseInt(value);
			}
		} else if (name.equals("select_e_point")) {
			if(!value.equals("")){
				ApiScriptGameData.currentGameText.select_point[4] = Integer.parseInt(value);
			}
		} else if (name.equals("select_f_point")) {
			if(!value.equals("")){
				ApiScriptGameData.currentGameText.select_point[5] = Integer.parseInt(value);
			}
		} else if (name.equals("select_g_point")) {
			if(!value.equals("")){
				ApiScriptGameData.currentGameText.select_point[6] = Integer.parseInt(value);
			}
		} else if (name.equals("select_h_point")) {
			if(!value.equals("")){
				ApiScriptGameData.currentGameText.select_point[7] = Integer.parseInt(value);
			}
		} else if (name.equals("select_a_id")) {
			// Ids and next numbers are stored as given, with no substitution or trimming.
			ApiScriptGameData.currentGameText.select_id[0] = value;
		} else if (name.equals("select_b_id")) {
			ApiScriptGameData.currentGameText.select_id[1] = value;
		} else if (name.equals("select_c_id")) {
			ApiScriptGameData.currentGameText.select_id[2] = value;
		} else if (name.equals("select_d_id")) {
			ApiScriptGameData.currentGameText.select_id[3] = value;
		} else if (name.equals("select_e_id")) {
			ApiScriptGameData.currentGameText.select_id[4] = value;
		} else if (name.equals("select_f_id")) {
			ApiScriptGameData.currentGameText.select_id[5] = value;
		} else if (name.equals("select_g_id")) {
			ApiScriptGameData.currentGameText.select_id[6] = value;
		} else if (name.equals("select_h_id")) {
			ApiScriptGameData.currentGameText.select_id[7] = value;
		} else if (name.equals("select_a_next_no")) {
			ApiScriptGameData.currentGameText.select_next_no[0] = value;
		} else if (name.equals("select_b_next_no")) {
			ApiScriptGameData.currentGameText.select_next_no[1] = value;
		} else if (name.equals("select_c_next_no")) {
			ApiScriptGameData.currentGameText.select_next_no[2] = value;
		} else if (name.equals("select_d_next_no")) {
			ApiScriptGameData.currentGameText.select_next_no[3] = value;
		} else if (name.equals("select_e_next_no")) {
			ApiScriptGameData.currentGameText.select_next_no[4] = value;
		} else if (name.equals("select_f_next_no")) {
			ApiScriptGameData.currentGameText.select_next_no[5] = value;
		} else if (name.equals("select_g_next_no")) {
			ApiScriptGameData.currentGameText.select_next_no[6] = value;
		} else if (name.equals("select_h_next_no")) {
			ApiScriptGameData.currentGameText.select_next_no[7] = value;
		} else if (name.equals("select_begin_id")) {
			ApiScriptGameData.currentGameText.select_begin_id = value;
		} else if (name.equals("text_no")) {
			// Resetting the four slot counters makes each new text fill its image arrays from slot
			// 0.
			ApiScriptGameData.lImageNum = 0;
			ApiScriptGameData.rImageNum = 0;
			ApiScriptGameData.a1ImageNum = 0;
			ApiScriptGameData.a2ImageNum = 0;
			ApiScriptGameData.currentScenarioText = new ScriptScenarioText(value);
		} else if (name.equals("text_end")) {
			// Only the exact string "YES" sets isEnd; any other value leaves it as it was.
			if(value.equals("YES")){
				ApiScriptGameData.currentScenarioText.isEnd = true;
			}
		} else if (name.equals("text_mode")) {
			// Empty gives mode 0 and the two named strings give 1 and 2; any other value leaves
			// text_mode unchanged.
			if (value.equals("")) {
				ApiScriptGameData.currentScenarioText.text_mode = 0;
			} else if (value.equals("フルスクリーン")) {
				ApiScriptGameData.currentScenarioText.text_mode = 1;
			} else if (value.equals("着うた")) {
				ApiScriptGameData.currentScenarioText.text_mode = 2;
			}
		} else if (name.equals("text_backImg")) {
			ApiScriptGameData.currentScenarioText.text_backImg = value;
		} else {
		// With flag 0 the character images are plain single names, including the RB/LB variants.
		// Any other flag value takes the slot-array branch below.
		if (ApiScriptGameData.scriptAppFlag == 0) {
				if (name.equals("text_charImgR")) {
					ApiScriptGameData.currentScenarioText.text_charImgR = value;
				} else if (name.equals("text_charImgL")) {
					ApiScriptGameData.currentScenarioText.text_charImgL = value;
				} else if (name.equals("text_charImgRB")) {
					ApiScriptGameData.currentScenarioText.text_charImgRB = value;
				} else if (name.equals("text_charImgLB")) {
					ApiScriptGameData.currentScenarioText.text_charImgLB = value;
				}else{
					if (name.equals("text_voice")) {
						ApiScriptGameData.currentScenarioText.text_voice = value;
					}  else if (name.equals("text_brind")) {
						// Transition codes: IN 2, OUT 3, BLACK_IN 4, BLACK_OUT 5, WHITE_IN 6,
						// WHITE_OUT 7. Unrecognised values leave text_brind unchanged.
						if (value.equals("IN")) {
							ApiScriptGameData.currentScenarioText.text_brind = 2;
						} else if (value.equals("OUT")) {
							ApiScriptGameData.currentScenarioText.text_brind = 3;
						} else if (value.equals("BLACK_OUT")) {
							ApiScriptGameData.currentScenarioText.text_brind = 5;
						} else if (value.equals("BLACK_IN")) {
							ApiScriptGameData.currentScenarioText.text_brind = 4;
						}else if (value.equals("WHITE_OUT")) {
							ApiScriptGameData.currentScenarioText.text_brind = 7;
						} else if (value.equals("WHITE_IN")) {
							ApiScriptGameData.currentScenarioText.text_brind = 6;
						}
					} else if (name.equals("text_size")) {
						// NORMAL gives 0 and BIG gives 4; anything else keeps the previous size.
						if (value.equals("NORMAL")) {
							ApiScriptGameData.currentScenarioText.text_size = 0;
						} else if (value.equals("BIG")) {
							ApiScriptGameData.currentScenarioText.text_size = 4;
						}
					} else if (name.equals("text_char_vive")) {
						// Each vibration flag is set to 5 only on "YES" and is never cleared here.
						if (value.equals("YES")) {
							ApiScriptGameData.currentScenarioText.text_char_vive = 5;
						}
					} else if (name.equals("text_str_vive")) {
						if (value.equals("YES")) {
							ApiScriptGameData.currentScenarioText.text_str_vive = 5;
						}
					} else if (name.equals("text_device_vive")) {
						if (value.equals("YES")) {
							ApiScriptGameData.currentScenarioText.text_device_vive = 5;
						}
					} else if (name.equals("text_scroll")) {
						// Scroll codes: L-R 9, R-L 10, T-B 11, B-T 12. "YES" also gives 9, the
						// same as L-R.
						if (value.equals("YES")) {
							ApiScriptGameData.currentScenarioText.text_scroll = 9;
						}
						if (value.equals("L-R")) {
							ApiScriptGameData.currentScenarioText.text_scroll = 9;
						} else if (value.equals("R-L")) {
							ApiScriptGameData.currentScenarioText.text_scroll = 10;
						} else if (value.equals("T-B")) {
							ApiScriptGameData.currentScenarioText.text_scroll = 11;
						} else if (value.equals("B-T")) {
							ApiScriptGameData.currentScenarioText.text_scroll = 12;
						}
					} else if (name.equals("text_flush")) {
						if (value.equals("YES")) {
							// Flush is set to 8 only on "YES".
							ApiScriptGameData.currentScenarioText.text_flush = 8;
						}
					} else if (name.equals("text_text")) {
						// The body text gets the same name substitution as choices and view names.
						ApiScriptGameData.currentScenarioText.text_text = parseScenarioText(value, ApiGameData.first_name, ApiGameData.last_name);
					}
				}
			} else {
				// Each image element is appended at its counter's slot and then moves the counter
				// on. With a two-slot array, for example, a third value fails the length check and
				// is dropped.
				if (name.equals("text_accessory_1")) {
					if (ApiScriptGameData.a1ImageNum < ApiScriptGameData.currentScenarioText.text_accessory_1.length) {
						ApiScriptGameData.currentScenarioText.text_accessory_1[ApiScriptGameData.a1ImageNum] = value;
						ApiScriptGameData.a1ImageNum++;
					}
				} else if (name.equals("text_charImgL")) {
					if (ApiScriptGameData.lImageNum < ApiScriptGameData.currentScenarioText.text_charImgL30.length) {
						ApiScriptGameData.currentScenarioText.text_charImgL30[ApiScriptGameData.lImageNum] = value;
						ApiScriptGameData.lImageNum++;
					}
				} else if (name.equals("text_charImgR")) {
					if (ApiScriptGameData.rImageNum < ApiScriptGameData.currentScenarioText.text_charImgR30.length) {
						ApiScriptGameData.currentScenarioText.text_charImgR30[ApiScriptGameData.rImageNum] = value;
						ApiScriptGameData.rImageNum++;
					}
				} else if (name.equals("text_accessory_2")) {
					if (ApiScriptGameData.a2ImageNum < ApiScriptGameData.currentScenarioText.text_accessory_2.length) {
						ApiScriptGameData.currentScenarioText.text_accessory_2[ApiScriptGameData.a2ImageNum] = value;
						ApiScriptGameData.a2ImageNum++;
					}
				}else{
					// From here down the text attributes use the same value mappings as the flag 0
					// branch.
					if (name.equals("text_voice")) {
						ApiScriptGameData.currentScenarioText.text_voice = value;
					} else if (name.equals("text_brind")) {
						if (value.equals("IN")) {
							ApiScriptGameData.currentScenarioText.text_brind = 2;
						} else if (value.equals("OUT")) {
							ApiScriptGameData.currentScenarioText.text_brind = 3;
						} else if (value.equals("BLACK_OUT")) {
							ApiScriptGameData.currentScenarioText.text_brind = 5;
						} else if (value.equals("BLACK_IN")) {
							ApiScriptGameData.currentScenarioText.text_brind = 4;
						}else if (value.equals("WHITE_OUT")) {
							ApiScriptGameData.currentScenarioText.text_brind = 7;
						} else if (value.equals("WHITE_IN")) {
							ApiScriptGameData.currentScenarioText.text_brind = 6;
						}
					} else if (name.equals("text_size")) {
						if (value.equals("NORMAL")) {
							ApiScriptGameData.currentScenarioText.text_size = 0;
						} else if (value.equals("BIG")) {
							ApiScriptGameData.currentScenarioText.text_size = 4;
						}
					} else if (name.equals("text_char_vive")) {
						if (value.equals("YES")) {
							ApiScriptGameData.currentScenarioText.text_char_vive = 5;
						}
					} else if (name.equals("text_str_vive")) {
						if (value.equals("YES")) {
							ApiScriptGameData.currentScenarioText.text_str_vive = 5;
						}
					} else if (name.equals("text_device_vive")) {
						if (value.equals("YES")) {
							ApiScriptGameData.currentScenarioText.text_device_vive = 5;
						}
					} else if (name.equals("text_scroll")) {
						if (value.equals("YES")) {
							ApiScriptGameData.currentScenarioText.text_scroll = 9;
						}
						if (value.equals("L-R")) {
							ApiScriptGameData.currentScenarioText.text_scroll = 9;
						} else if (value.equals("R-L")) {
							ApiScriptGameData.currentScenarioText.text_scroll = 10;
						} else if (value.equals("T-B")) {
							ApiScriptGameData.currentScenarioText.text_scroll = 11;
						} else if (value.equals("B-T")) {
							ApiScriptGameData.currentScenarioText.text_scroll = 12;
						}
					} else if (name.equals("text_flush")) {
						if (value.equals("YES")) {
							ApiScriptGameData.currentScenarioText.text_flush = 8;
						}
					} else if (name.equals("text_text")) {
						ApiScriptGameData.currentScenarioText.text_text = parseScenarioText(value, ApiGameData.first_name, ApiGameData.last_name);
					}
				}
			}
		}
	}
}
