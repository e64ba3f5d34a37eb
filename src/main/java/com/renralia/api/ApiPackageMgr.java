/*
 * Holds the single AppKoiGame and MainView instances in static fields so that any class can reach
 * them. Both fields start null, so the setters must run before any getter's result is used.
 */
package com.renralia.api;

import com.renralia.g.tohik.AppKoiGame;
import com.renralia.g.tohik.MainView;

/*******************************************************************************************************
【クラス】
パッケージ管理

【処理仕様】
パッケージのインスタンスを管理します。
********************************************************************************************************/
public class ApiPackageMgr
{
	//------------------------------------
	// ApiVoltageGame
	//------------------------------------
	private static AppKoiGame appKoiGame = null;
	public static AppKoiGame getAppKoiGame()
	{
		return appKoiGame;
	}
	public static void setAppKoiGame(AppKoiGame game)
	{
		appKoiGame = game;
	}

	//------------------------------------
	// MainView
	//------------------------------------
	private static MainView mainView = null;
	public static MainView getMainView()
	{
		return mainView;
	}

	public static void setMainView(MainView view)
	{
		mainView = view;
	}

	/** The game's ApiGraphics, held by MainView. */
	public static ApiGraphics getViewGraphics()
	{
		// Dereferences mainView directly, so calling this before setMainView throws
		// NullPointerException.
		return mainView.gra;
	}

} // クラス終り
