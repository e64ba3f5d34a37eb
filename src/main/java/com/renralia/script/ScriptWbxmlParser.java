/*
 * Turns a WBXML-style script byte array into calls on a ScriptWbxmlPack: pack for each tag with
 * its optional inline string, and endTag as each open tag closes. setScriptWbxmlPack must be
 * called before parse. parse first scans the header for the first 0x45 byte at offset 8 or later.
 * It sets the shared ApiScriptGameData.scriptAppFlag from the byte just before that 0x45, takes
 * charsetNo from offset 7, and picks one of the pack's two code-page tables. The body loop then
 * reads code bytes, switching pages, resolving tag names and tracking open tags on a stack until
 * the outermost tag closes or the data ends.
 */
package com.renralia.script;

import com.renralia.api.ApiScriptGameData;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.dialog.ApiErrorDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

/**
 *
 * スクリプトの構築
 * スクリプトWBXMLパーサー
 *
 */
public final class ScriptWbxmlParser {
    // WBXML系定数
	/**
	 * 終端フラグ定数
	 */
	private static final int STREAM_TERMINATE = -1;
	/**
	 * タグ終端フラグ定数
	 */
	private static final int TAG_TERMINATE = 1;
	/**
	 * terminate NULL
	 */
	private static final int INLINE_STRING_NULL_TERMINATE = 0x00;
	/**
	 * 屬性開始
	 */
	private static final int INLINE_STRING_FOLLOWS = 0x03;

	/**
	 * コードページ切り替えを意味するコード
	 */
	private static final int SELECT_CODEPAGE = 0;

	/**
	 * コンテンツと属性を持つタグを示すビットマスク
	 */
	private static final int TAG_WITH_CONTENTS_AND_ATTRIBUTES = 0xC0;
	/**
	 * タグスタートコード
	 */
	private static final int TAG_START_CODE = 0x45;

	/**
	 * コードページ0のタグ数（有効なタグコードの範囲）
	 */
	private int maxTagLength = 0;

	/**
	 * WBXMLのタグコード文字列テーブル dim 1:コードページ番号<br>
	 * dim 2:WBXMLタグコード
	 */
	private String[][] codePage = null;

	/**
	 * スクリプトのWBXMLデータ
	 */
	private InputStream input = null;

	/**
	 * 実行途中のスクリプト解析で使用される、curretn of コードページ番号
	 */
	private int currentCodePage = SELECT_CODEPAGE;

	/**
	 * 実行途中のタグ解析で使用される、開始タグ・終了タグが見つかったかどうかのstack
	 */
	private Stack<String> tagStack = null;

	/**
	 * WBXMLヘッダーのcharset番号
	 */
	private int charsetNo = 106;

	/**
	 * 解析中断flg
	 */
	private boolean parseCancel = false;

	/**
	 * 構築用classのインスタンス
	 */
	private ScriptWbxmlPack wbxmlpack = null;

	/**
	 * コンストラクタ
	 *
	 * @param scriptData
	 */
	public ScriptWbxmlParser(byte[] scriptData) {
		// A ByteArrayInputStream supports the mark and reset that parse uses to read the header
		// three times from the start.
		input = new ByteArrayInputStream(scriptData);
	}

	/**
	 * WBXMLのタグコードを Lookup Tableの位置に補正
	 *
	 * @param tagCode
	 *            WBXMLのタグコード
	 * @return Lookup Tableの位置
	 */
	private int getCode(int tagCode) {
		// Tag codes start at 0x45, so 0x45 maps to table slot 0 and 0x50 to slot 11.
		return tagCode - TAG_START_CODE;
	}

	/**
	 * WBXMLコード文字列テーブルからタグ文字列を取得
	 *
	 * @param code
	 *            タグコード（補正済み）
	 * @param useCodePage
	 *            コードページ番号
	 * @return コードから導出したタグ文字列
	 */
	private String getCurrentTag(int code, int useCodePage)
			throws IOException {

		// コードページが存在しなければ例外
		if (codePage.length <= useCodePage || useCodePage < 0) {
			throw new IOException("CodePage " + useCodePage + " NOT exist.");
		}

		// コードが存在しなければ例外
		if (codePage[useCodePage].length <= code || code < 0) {
			throw new IOException("Code " + code + " NOT exist in codePage "
					+ useCodePage + ".");
		}

		// テーブルからWBXMLコード文字列を返す
		return codePage[useCodePage][code];

	}

	/**
	 * 文字列を読み込む 文字列コードタグの終端文字コード0x00まで読み込む
	 *
	 * @return 読み取ったbyte arrayをcharsetNoで指定した文字列に変換
	 */
	private String readS() throws IOException {

		// Stays null unless the charset matches, so pack can receive null even when 0x03
		// introduced a string.
		String ret = null;

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int readOne;

		// Stops at 0x00 or the end of data, so an unterminated string takes the rest of the input.
		while (true) {
			readOne = input.read();
			// 終端文字またはデータ終端で読み込み終了
			if (readOne == INLINE_STRING_NULL_TERMINATE || readOne == STREAM_TERMINATE) {
				break;
			}
			data.write(readOne);
		}
		// shift-JISの場合のみ文字列に変換し、それ以外はnullを返す
		if (charsetNo == ApiCommonViewDialoga.j) {
			byte[] temp = data.toByteArray();
			data.close();
			ret = new String(temp, "shift-jis");
		}
		return ret;
	}

	/**
	 * The mask after the shift drops sign extension, so (byte)0xAB yields "AB".
	 */
	public String getHex(byte buf) {
		final String[] hexStr = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
				"9", "A", "B", "C", "D", "E", "F" };
		return hexStr[(buf >> 4) & 0x0F] + hexStr[buf & 0x0F];
	}

	/**
	 * パース開始.
	 *
	 * @throws IOException
	 */
	public void parse() throws IOException {

		if (wbxmlpack == null) {
			throw new IOException("setGameDataMan not Called");
		}

		// WBXMLのコード文字列（WBXMLコード文字列テーブルの参照先）
		int code = 0;

		// 文字列タグ読み取りのときに値が入る
		String inlineString = null;

		// タグが出現するたびに追加
		tagStack = new Stack<String>();

		// Each later reset returns to byte 0.
		input.mark(0);

		// 9バイト目以降で最初に現れるタグスタートコードの位置を探す
		int index = -1;
		int readByte;
		int position;
		// Offsets 0 to 7 are skipped, so a 0x45 inside the header is not taken as the first tag;
		// if none is found, index stays -1.
		for (position = 0; (readByte = input.read()) != STREAM_TERMINATE; position++) {
			if (position > 7) {
				if (readByte == TAG_START_CODE) {
					index = position;
					break;
				}
			}
		}

		input.reset();

		// scriptAppFlagを決定。タグスタートコード直前のバイトで判定する
		int indexBefore = 0;
		// Cleared first, so a script without the marker byte leaves the flag at 0 even after an
		// earlier script set it.
		ApiScriptGameData.scriptAppFlag = 0;
		while (true) {
			int headerByte = input.read();
			if (headerByte == STREAM_TERMINATE) {
				break;
			}
			// With index -1 this never holds, and the loop just reads to the end of the stream.
			if (indexBefore == index - 1) {
				if (headerByte == ApiCommonViewDialoga.m) {
					ApiScriptGameData.scriptAppFlag = 1;
				}// if
				break;
			}
			indexBefore++;
		}

		input.reset();

		int temp = -1, i;
		// Consumes exactly the bytes before the first tag; with index 9 it reads offsets 0 to 8,
		// keeping offset 7 as charsetNo.
		for (i = 0; i < index; i++) {
			if (i == 7) {
				charsetNo = input.read();
			} else {
				temp = input.read();
			}
		}
		// WBXMLヘッダー終了

		if (ApiScriptGameData.scriptAppFlag == 0) {
			// maxTagLength always comes from page 0 of the chosen table, whatever page is current
			// later.
			codePage = wbxmlpack.getCodePage23();
			maxTagLength = wbxmlpack.getCodePage23()[0].length;
		} else {
			codePage = wbxmlpack.getCodePage30();
			maxTagLength = wbxmlpack.getCodePage30()[0].length;
		}

		// temp stays -1 only when no tag start was found, so there is no body to parse.
		if (temp == STREAM_TERMINATE) {
			return;
		}
		code = input.read();

		// 読み取り開始
		while (code != STREAM_TERMINATE && !parseCancel) {
			switch (code) {
			// Code 0 is followed by one byte giving the page for later lookups.
			case SELECT_CODEPAGE:
				// コードページ指定コードよりコードページ番号を取得
				currentCodePage = input.read();
				break;

			// Popping with no open tag throws EmptyStackException.
			case TAG_TERMINATE:
				// tag終端検出
				inlineString = null;

				// タグ終端（開始タグ終了）
				String end_tag = tagStack.pop();
				// タグ終了時の処理
				wbxmlpack.endTag(end_tag);

				// 続けてタグの終了を検出
				if ((code = input.read()) == TAG_TERMINATE) {
					// A second consecutive 1 closes the next tag too; if the stack empties,
					// parsing stops, otherwise break reads a fresh code.
					end_tag = tagStack.pop();

					// タグ終了時の処理
					wbxmlpack.endTag(end_tag);
					if (tagStack.size() == 0) {
						code = STREAM_TERMINATE;
						continue;
					}
					break;
				}
				// 上位tagが存在しなければ終了
				if (tagStack.size() == 0) {
					// An empty stack means the outermost tag has closed, so trailing bytes are
					// ignored.
					code = STREAM_TERMINATE;
				}
				// 読み取ったコードを次のtagcodeとして処理する
				continue;

			default:
				// tag名の取得
				String theTag = getCurrentTag(getCode(code), currentCodePage);

				// 終端のないタグかどうか
				boolean nonTermTag = false;

				// Only codes whose two top bits are not both set read a following byte; 0x50 &
				// 0xC0 = 0x40 enters.
				if ((code & TAG_WITH_CONTENTS_AND_ATTRIBUTES) != TAG_WITH_CONTENTS_AND_ATTRIBUTES) {

					// inlineStringの取得
					if ((code - TAG_START_CODE) < maxTagLength) { // コードが有効(無効なら飛ばす)

						// Any byte other than 0x03 is kept as the next code.
						if ((code = input.read()) == INLINE_STRING_FOLLOWS) {
							try {
								inlineString = readS();
							} catch (Exception e) {
								// A failed read shows error dialog 1029 and parsing continues with
								// the next byte.
								e.printStackTrace();
								ApiErrorDialog.CreateDialog(1029);
							}
							// 文字列の次のコードを読み取る
							code = input.read();
						} else {
							inlineString = null;
						}
					} else {
						// A code at or past page 0's length is passed to pack but never pushed, so
						// it needs no closing code.
						nonTermTag = true;
						// terminationフラグ取得
						code = input.read();
					}
				}
				if (nonTermTag == false) {
					// 開始タグpush
					tagStack.push(theTag);
				}

				// パック処理
				wbxmlpack.pack(theTag, inlineString);

				// For example, 0x45 0x03 'a' 0x00 0x01 gives pack(tag, "a") then endTag(tag).
				if (code == TAG_TERMINATE) {

					// 終了タグより新たなステータスを作る
					String endTag = tagStack.pop();

					// タグ終了時の処理
					wbxmlpack.endTag(endTag);
					break;
				}
				// 読み取ったコードを次のtagcodeとして処理する
				continue;
			}
			// 次のtagcodeを読み取る
			code = input.read();
		}

		// 読み取り終了
	} // >>parse end

	/**
	 * スクリプトのパックデータを受け取る
	 *
	 * @param wbxmlPack
	 */
	public void setScriptWbxmlPack(ScriptWbxmlPack wbxmlPack) {
		// Rejecting null here means parse's own check fires only when this was never called.
		if (wbxmlPack == null) {
			throw new NullPointerException("setScriptWbxmlPack(null) is BAD code.");
		}
		wbxmlpack = wbxmlPack;
	}

} // class end > ScriptWbxmlParser
