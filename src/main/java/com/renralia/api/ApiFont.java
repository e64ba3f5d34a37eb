/*
 * Supplies scaled text sizes and the app's Typeface. Each size getter multiplies one base constant
 * by the main view's dSizeX and truncates the product to an int. setFontType extracts the first
 * entry of a zip asset into the app's files directory, builds a Typeface from the extracted file,
 * and falls back to Typeface.DEFAULT on any exception.
 */
package com.renralia.api;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ApiFont {

    private static final int FONT_HISTORY_WEIGHT = 2;		// 過去バックログ
    private static final int FONT_QVGA_WEIGHT = 6;
    private static final int FONT_qHD_WEIGHT = 2;
    private static final int FONT_BIG_WEIGHT = 7;

    /** 定義(読み込みバッファサイズ) **/
    private static final int KILO = 1024;

    /** フォントサイズ(通常) */
    public static final int FONT_LARGE = 29;
    public static final int FONT_MEDIUM = 27;
    public static final int FONT_SMALL = 21;

    /** フォントサイズ(Big) */
    public static final int FONT_LARGE_TO_BIG = 36;
    public static final int FONT_MEDIUM_TO_BIG = 34;
    public static final int FONT_SMALL_TO_BIG = 28;

    /** フォントサイズ(バック送り) */
    public static final int FONT_LARGE_HISTORY = 27;
    public static final int FONT_MEDIUM_HISTORY = 25;
    public static final int FONT_SMALL_HISTORY = 19;

    /** フォントサイズ(音楽カテゴリ) */
    public static final int FONT_LARGE_SNDCATE = 31;
    public static final int FONT_MEDIUM_SNDCATE = 29;
    public static final int FONT_SMALL_SNDCATE = 23;

    /**
     * 通常フォント取得
     */
    public static int getNormalTextSize(){
        // The cast truncates rather than rounds. For example, with dSizeX 1.5, 27 × 1.5 = 40.5
        // gives 40.
        return (int)(FONT_MEDIUM * ApiPackageMgr.getMainView().gra.dSizeX);
    }

    public static int getSndcateTextSize(){
        // For example, with dSizeX 1.5, 29 × 1.5 = 43.5 gives 43.
        return (int)(FONT_MEDIUM_SNDCATE * ApiPackageMgr.getMainView().gra.dSizeX);
    }

    public static int getHistoryTextSize(){
        // For example, with dSizeX 1.5, 25 × 1.5 = 37.5 gives 37.
        return (int)(FONT_MEDIUM_HISTORY * ApiPackageMgr.getMainView().gra.dSizeX);
    }

    /**
     * ビッグフォント取得
     */
    public static int getBigTextSize(){
        // For example, with dSizeX 1.5, 34 × 1.5 = 51.
        return (int)(FONT_MEDIUM_TO_BIG * ApiPackageMgr.getMainView().gra.dSizeX);
    }


    /** フォントタイプ設定
     *
     * @return font　設定データ
     */
    public static Typeface setFontType(){
        Typeface font = null;
        // Stays null when the zip has no entry. createFromFile then receives null, and any
        // exception it throws leads to the DEFAULT fallback.
        String setPath = null;                                  //フォントパス(zip内ファイル名)
        FileOutputStream output = null;                         //アウトプットストリーム
        ZipInputStream input = null;                            //zipインプットストリーム
        ZipEntry ze = null;                                     //zip管理用Class
        InputStream istream;                                    //インプットストリーム
        byte[] buf = new byte[KILO];                            //フォントデータbyte配列
        int len = 0;                                            //バイト数格納用変数
        try{
            //zip内を読み込み
            istream = ApiPackageMgr.getAppKoiGame().getAssets().open("cinecaption227.zip", AssetManager.ACCESS_STREAMING);
            // The asset is opened in streaming mode and read once, front to back.
            input = new ZipInputStream(istream);                //zip内をインプットストリームで読み込み
            // Only the first entry is extracted, and any later entries are ignored.
            ze = input.getNextEntry();                          //次ファイルの取得(assetsに保存するファイルは1つの想定)
            if (null != ze){
                //フォント保存先のファイルパス設定
                setPath = ApiPackageMgr.getAppKoiGame().getFilesDir().toString() + "/" + ze.getName();
                //保存用ストリーム作成
                output = new FileOutputStream(setPath, false);
                //フォントファイルをストリームから読み込んで保存
                while (0 <= (len = input.read(buf, 0, buf.length))){
                    // ZipInputStream.read returns -1 at the end of the current entry, which ends
                    // the loop. Each pass writes up to 1024 bytes, and opening the output with
                    // append false overwrites any earlier copy.
                    output.write(buf, 0, len);
                }
                //保存用ストリームを閉じる
                output.close();
                //zip内のストリームを閉じる
                input.closeEntry();
            }
            //zip内のストリームを閉じる
            input.close();
            //フォント作成
            font = Typeface.createFromFile(setPath);
        }catch(Exception e){
            // Any failure in reading, writing or creating the font returns the platform default
            // instead of null.
            font = Typeface.DEFAULT;
        }
        return font;
    }
}
