/*
 * Holds the state of one menu button: its explanation text, selected flag, normal and selected
 * bitmaps, and the menu mode it leads to. shiftMenuMode hands nextMode to MainView.setMenuMode,
 * and startSound plays se_04.ogg through ApiMediaMgr. The button itself neither swaps bitmaps nor
 * reads its flag, so callers must drive both.
 */
package com.renralia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

import com.renralia.api.ApiMediaMgr;
import com.renralia.dialog.ApiCommonViewDialoga;
import com.renralia.g.tohik.MainView;

/**
 *
 * ボタンクラス
 *
 */
public class SelectableButton extends ImageButton {
	
    /** 
     * デフォルトの説明文
     */
    private static final String	ERROR_TEXT = "説明文がセットされていません！説明文をセットしてください。";
    
    /** 
     * 説明文の移動アニメーション
     */
    public static TranslateAnimation exTextTranslateAnime = null;
	
    /**
     * ボタンに設定する説明文
     */
    private String		explanationText;
	/**
     * 選択状態かどうか
     */
    private boolean		isSelected;
    /**
     * 選択時に切り替えるImage
     */
	private Bitmap		selectedBmp;
    /**
     * Set only by the two-argument constructor; the one-argument constructor leaves it null.
     */
    Context 			mContext;
    /**
     * 選択した際に移動するメニュー
     */
	private int			nextMode;
    /**
     * 通常状態Image
     */
	private Bitmap		normalBmp;
	
	static {
		// Runs once when the class loads, before any button exists; the shared animation starts
		// out null.
		ApiCommonViewDialoga.a();
		exTextTranslateAnime = null;
    }
	
	/**
	 * Leaves the explanation text null rather than the placeholder message, unlike the layout
	 * constructor.
	 */
	public SelectableButton(Context context) {
        super(context);
    }
	
	public SelectableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // 説明文の初期設定を行う
        setExplanationText(ERROR_TEXT);
        setIsSelected(false);
    }
	
	/**
	 * 説明文を取得する
	 * 
	 * @return 説明文
	 */
	public String getExplanationText() {
		return this.explanationText;
	}
	
	/**
	 * 選択状態かどうかしらべる
	 * 
	 * @return true:選択状態であることを示す。false:選択状態でないことを示す。
	 */
	public boolean getIsSelected() {
		return this.isSelected;
	}
	
	
	/**
	 * 選択時に導くメニュー遷移先を取得する
	 * 
	 * @return 次のメニュー番号
	 */
	public int getNextMode() {
		return this.nextMode;
	}
	
	/**
	 * 通常状態時の表示イメージを取得する
	 * 
	 * @return 通常状態Bitmap
	 */
	public Bitmap getNormalBmp() {
    	return normalBmp;
    }
	
	/**
	 * 選択時の表示イメージを取得する
	 * 
	 * @return 選択状態Bitmap
	 */
    public Bitmap getSelectedBmp() {
    	return selectedBmp;
    }
    
    /**
     * 説明文を設定する
     */
    public void setExplanationText(String explanationText) {
    	this.explanationText = explanationText;
    }
    
	/**
	 * 選択状態かどうかを設定する
	 */
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	/**
	 * 選択時に遷移するMenuModeを設定する
	 */
	public void setNextMode(int nextMode) {
		this.nextMode = nextMode;
	}
    
	/**
	 * 通常状態時の表示イメージを設定する
	 * 
	 * @param normalBmp 通常状態Bitmap
	 */
    public void setNormalBmp(Bitmap normalBmp) {
    	this.normalBmp = normalBmp;
    }
	
    /**
	 * 選択時の表示イメージを設定する
	 * 
	 * @param selectedBmp 選択状態Bitmap
	 */
    public void setSelectedBmp(Bitmap selectedBmp) {
    	this.selectedBmp = selectedBmp;
    }
	
	/**
	 * nextModeにMenuModeを切り替える
	 */
	public void shiftMenuMode() {
		// nextMode is 0 unless setNextMode was called.
		MainView.setMenuMode(this.nextMode);
	}
	
	/**
	 * 決定音を鳴らす
	 */
	public void startSound() {
		ApiMediaMgr.startSoundEffect("se_04.ogg");
	}
	
}
