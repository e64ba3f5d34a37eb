/*
 * Fixes the size and placement of the game's drawing area when the surface is created.
 * surfaceCreated picks a portrait or landscape base size, grows it in fixed steps while it still
 * fits the display, and derives scale factors from the result. Its output is shared static state:
 * the base size here, the display and game-area sizes in ApiGameData, and the scale matrix,
 * centring offsets, draw area and font size on the main view's graphics object. Anything that
 * reads dSizeX, dSizeY or the matrix needs this to have run first.
 */
package com.renralia.api;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.renralia.dialog.ApiCommonViewDialoga;

public class ApiDispLayoutMgr
{
    // ゲーム画面サイズ
    public static int BASE_DRAW_AREA_X;
    /**
     * Both base fields are written only by surfaceCreated; until then they stay 0.
     */
    public static int BASE_DRAW_AREA_Y;
        
    // 端末列挙時のアスペクト比
    private static final int DISP_RATIO_X_PORT = 9;		    // 縦
    private static final int DISP_RATIO_Y_PORT = 16;		    // 縦
    private static final int DISP_RATIO_X_LAND = 16;			// 横
    private static final int DISP_RATIO_Y_LAND = 9;			    // 横
    
	// 基準となるゲーム画面サイズ
	private static final int DRAW_AREA_X_PORT = 540;		//QHD
    private static final int DRAW_AREA_Y_PORT = 960;		//QHD
    private static final int DRAW_AREA_X_LAND = 960;	    //QHD
    private static final int DRAW_AREA_Y_LAND = 540;	    //QHD
    
    
    // ゲーム画面サイズ決定時に使用
    private static int DISP_RATIO_X;
    /**
     * Per-step growth added to the draw width and height; in landscape the two source values are
     * swapped so they follow the rotated base size.
     */
    private static int DISP_RATIO_Y;
    /**
     * Divisors for the scale factors; they always equal the base size of the chosen orientation,
     * held as floats so the division is not truncated.
     */
    private static float DISP_FORMAT_X;
    private static float DISP_FORMAT_Y;
    
    // QHD時のサイズ格納用
	private static final int QHD_WIDTH = 540;  		
	private static final int QHD_HEIGHT = 960;		
	// QVGA時のサイズ格納用
	private static final int QVGA_WIDTH = 320;  	 
	private static final int QVGA_HEIGHT = 480;
    
	private static float DISP_FORMAT_X_PORT = 540f;
	private static float DISP_FORMAT_Y_PORT = 960f;
	private static float DISP_FORMAT_X_LAND = 960f;
	private static float DISP_FORMAT_Y_LAND = 540f;
	
    /**
     * 横画面かどうか
     */
	public static boolean isOrientationLandScape(Configuration config) {
		return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
     * 縦画面かどうか
     */
	public static boolean isOrientationPortrait(Configuration config){
		return config.orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	public boolean isOrientationSquare(Configuration config){
		return config.orientation == Configuration.ORIENTATION_SQUARE;
	}
	
    /**
     * 縦横区分を取得する
     */
    public int getScreenOrientation(Configuration cfg)
    {
        // Every branch, including undefined and unlisted values, returns cfg.orientation
        // unchanged.
        switch(cfg.orientation)
        {
            case Configuration.ORIENTATION_SQUARE:
            case Configuration.ORIENTATION_PORTRAIT:
            case Configuration.ORIENTATION_LANDSCAPE:
            {
                return cfg.orientation;
            }
            case Configuration.ORIENTATION_UNDEFINED:
            default:
            {
                break;
            }
        }
        return cfg.orientation;
    }

	/**
     * surfaceCreated()時に画面座標変換データを設定する
     * 
     * 概要：
	 * 画面サイズから描画サイズを定義し
	 * 描画領域(表示領域)を画面中央に配置する
     */
    public static void surfaceCreated(SurfaceHolder holder) {
        // 画面サイズ拡大時の増分
    	int dispRatioX = 0;
    	int dispRatioY = 0;
        // The step values come from ApiCommonViewDialoga fields g and d; portrait and any
        // orientation that is not landscape use them as read, while landscape swaps them.
        dispRatioY = ApiCommonViewDialoga.g;
        dispRatioX = ApiCommonViewDialoga.d;
        
		
		//基準画面サイズセット
 		if((isOrientationPortrait(ApiActivityMgr.getActivity().getResources().getConfiguration()))){ 
 	        //縦画面サイズセット！！
 	    	ApiDispLayoutMgr.BASE_DRAW_AREA_X = DRAW_AREA_X_PORT;
 	    	ApiDispLayoutMgr.BASE_DRAW_AREA_Y = DRAW_AREA_Y_PORT;
 	        //基準画面サイズ保存 ！！
            ApiDispLayoutMgr.DISP_RATIO_X = dispRatioX;
            ApiDispLayoutMgr.DISP_RATIO_Y = dispRatioY;
            // 縦画面幅格納
            DISP_FORMAT_X = DISP_FORMAT_X_PORT;
            DISP_FORMAT_Y = DISP_FORMAT_Y_PORT;
 			
 		} 
 		else if ((isOrientationLandScape(ApiActivityMgr.getActivity().getResources().getConfiguration()))){	 
 	 		//横画面サイズセット！！
 	    	ApiDispLayoutMgr.BASE_DRAW_AREA_X = DRAW_AREA_X_LAND;
 	    	ApiDispLayoutMgr.BASE_DRAW_AREA_Y = DRAW_AREA_Y_LAND;
 	        //基準画面サイズ保存 ！！
            ApiDispLayoutMgr.DISP_RATIO_X = dispRatioY;
            // Swapped relative to the portrait branch so the width and height steps match the
            // rotated base size.
            ApiDispLayoutMgr.DISP_RATIO_Y = dispRatioX;
            // 横画面幅格納
            DISP_FORMAT_X = DISP_FORMAT_X_LAND;
            DISP_FORMAT_Y = DISP_FORMAT_Y_LAND;
 	 	}
 		else{	 
 	 		//縦画面サイズセット！！
 	    	ApiDispLayoutMgr.BASE_DRAW_AREA_X = DRAW_AREA_X_PORT;
 	    	// Any orientation that is neither portrait nor landscape falls back to the portrait
 	    	// layout.
 	    	ApiDispLayoutMgr.BASE_DRAW_AREA_Y = DRAW_AREA_Y_PORT;
 	        //基準画面サイズ保存 ！！
            ApiDispLayoutMgr.DISP_RATIO_X = dispRatioX;
            ApiDispLayoutMgr.DISP_RATIO_Y = dispRatioY;
            // 縦画面幅格納
            DISP_FORMAT_X = DISP_FORMAT_X_PORT;
            DISP_FORMAT_Y = DISP_FORMAT_Y_PORT;	
 	 	}
 		
        // 画面のサイズを取得
        WindowManager wm = (WindowManager)(ApiActivityMgr.getActivity().getSystemService(Context.WINDOW_SERVICE));
        Display disp = wm.getDefaultDisplay();
        ApiGameData.DISP_SIZE_X = disp.getWidth();
        // Raw display size, later overwritten by the grown draw size when the display is at least
        // the base size in both directions.
        ApiGameData.DISP_SIZE_Y = disp.getHeight();
        
        // 画面が基準サイズ以上なら、画面に収まる範囲で描画サイズを比率ごとに拡大する
        if(ApiGameData.DISP_SIZE_X >= BASE_DRAW_AREA_X && ApiGameData.DISP_SIZE_Y >= BASE_DRAW_AREA_Y){
            int GAME_DRAW_AREA_X = BASE_DRAW_AREA_X;
            int GAME_DRAW_AREA_Y = BASE_DRAW_AREA_Y;
	        // Stops before either dimension would exceed the display, so both grow in lockstep.
	        // Example: with steps of 9 and 16, a 1080x1920 portrait display grows from 540x960 in
	        // 60 steps to exactly 1080x1920.
	        while(GAME_DRAW_AREA_X + DISP_RATIO_X <= ApiGameData.DISP_SIZE_X && GAME_DRAW_AREA_Y + DISP_RATIO_Y <= ApiGameData.DISP_SIZE_Y){
	                GAME_DRAW_AREA_X += DISP_RATIO_X;
	                GAME_DRAW_AREA_Y += DISP_RATIO_Y;
	            }
            ApiGameData.DISP_SIZE_X = GAME_DRAW_AREA_X;
            ApiGameData.DISP_SIZE_Y = GAME_DRAW_AREA_Y;
        }
            
        // dSizeX, dSizeY : 描画サイズ / 基準画面サイズ の倍率
        ApiPackageMgr.getMainView().gra.dSizeX = ApiGameData.DISP_SIZE_X / DISP_FORMAT_X;  
        // With the 1080x1920 example both factors are 2.0; a display smaller than the base in
        // either direction skips the growth, so the factors are display over base and may differ,
        // e.g. 480x800 gives about 0.889 and 0.833.
        ApiPackageMgr.getMainView().gra.dSizeY = ApiGameData.DISP_SIZE_Y / DISP_FORMAT_Y;
        ApiPackageMgr.getMainView().matrix = new Matrix();
        // The matrix is rebuilt on each call so scaling does not pile up across surface
        // recreations.
        ApiPackageMgr.getMainView().matrix.postScale(ApiPackageMgr.getMainView().gra.dSizeX, ApiPackageMgr.getMainView().gra.dSizeY);
        // 倍率適用後のゲーム描画領域
        ApiGameData.GAME_DRAW_AREA_X = (int)(ApiDispLayoutMgr.BASE_DRAW_AREA_X * ApiPackageMgr.getMainView().gra.dSizeX);
        // The int cast truncates, so the scaled area can fall a pixel short of the float product.
        ApiGameData.GAME_DRAW_AREA_Y = (int)(ApiDispLayoutMgr.BASE_DRAW_AREA_Y * ApiPackageMgr.getMainView().gra.dSizeY);
        // ゲーム描画領域を画面中央に置くためのオフセット
        ApiPackageMgr.getMainView().gra.dispbscx = (disp.getWidth() - ApiGameData.GAME_DRAW_AREA_X) / 2;  
        // Offsets use the real display size, not the grown size, so leftover margins split evenly;
        // in the 1080x1920 example both are 0.
        ApiPackageMgr.getMainView().gra.dispbscy = (disp.getHeight() - ApiGameData.GAME_DRAW_AREA_Y) / 2;
        // ＱＨＤ・ＱＶＧＡ判定
        if(disp.getWidth() == QHD_WIDTH && disp.getHeight() == QHD_HEIGHT){
        	// These flags are only set to 1 here, on an exact size match, and never cleared.
        	ApiGameData.qHD = 1;
        }else if(disp.getWidth() == QVGA_WIDTH && disp.getHeight() == QVGA_HEIGHT){
        	ApiGameData.QVGA = 1;
        }

        // Centres the draw area within the main view's own width and height, which can differ from
        // the display size used for the offsets above.
        ApiPackageMgr.getMainView().gra.setDrawArea(
        		(ApiPackageMgr.getMainView().width - ApiGameData.DISP_SIZE_X)/2,
        		(ApiPackageMgr.getMainView().height - ApiGameData.DISP_SIZE_Y)/2,
        		ApiGameData.DISP_SIZE_X, ApiGameData.DISP_SIZE_Y);     
        // Font size follows the horizontal scale only, e.g. FONT_MEDIUM doubles at a factor of
        // 2.0.
        ApiPackageMgr.getMainView().gra.setFont((int)(ApiFont.FONT_MEDIUM * ApiPackageMgr.getMainView().gra.dSizeX));		
        
       
    }
}
