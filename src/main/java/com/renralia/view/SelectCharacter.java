package com.renralia.view;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.renralia.api.ApiGraphics;

/**
 *
 * 選択肢ビュー用キャラクタ描画クラス
 *
 */
public class SelectCharacter {
	/** 
	 * タグ
	 */
	private int tag;//キャラクタの番号
	/** 
	 * キャラクタのポイント
	 */
	private Point pos;
	/** 
	 * キャラクタのサイズ
	 */
	private float scale;
	/** 
	 * キャラクタ画像
	 */
	private Bitmap img;
	
	/** 
	 * キャラクタの描画順
	 */
	private int sort;
	/** 
	 * アルファ値
	 */
	private int alpha;
	/** 
	 * キャラクタアニメーションの有無
	 */
	private boolean isAnimation;
	/** 
	 * キャラクタアニメーションの初期位置
	 */
	private Point startAnimationPos;
	/** 
	 * キャラクタアニメーションの始サイズ
	 */
	private float startAnimationScale;
	
	/** 
	 * アニメーション速度
	 */
	private static final int	ANIMATION_SPEED	= 7;
	/** 
	 * 初期アルファ値
	 */
	private static final int	DEFAULT_ALPHA	= 255;
	
	/**
	 * コンストラクタ
	 * 
	 * @param tag			人物タグ
	 * @param pos			座標
	 * @param scale			大きさ
	 * @param img			描画リソース
	 * @param sort			人物の順番
	 */
	public SelectCharacter(int tag, Point pos, float scale, Bitmap img, int sort) {
		this.tag	= tag;
		this.pos	= pos;
		this.scale	= scale;
		this.img	= img;
		this.sort	= sort;
		alpha = DEFAULT_ALPHA;
		isAnimation = false;
		// startAnimationPos and startAnimationScale (default 0) must be set before animation is
		// turned on, because updateCharacter measures every step from them.
		startAnimationPos = new Point(0, 0);
	}
	
	/**
	 * キャラクタの描画
	 * 
	 * @param api コントローラ
	 */
	public void drawCharacter(ApiGraphics api) {
		// Position is in base coordinates and scaled per axis. Scale uses only the horizontal
		// factor.
		api.drawImage(img, (int)(pos.x * api.dSizeX), (int)(pos.y * api.dSizeY), scale * api.dSizeX, alpha);
	}
	
	/**
	 * アルファ値の取得
	 * 
	 * @return アルファ値
	 */
	public int getAlpha() {
		return alpha;
	}
	
	/**
	 * 描画リソースの取得
	 * 
	 * @return 描画リソース
	 */
	public Bitmap getImg() {
		return img;
	}
	
	/**
	 * 位置の取得
	 * 
	 * @return 位置
	 */
	public Point getPos() {
		return pos;
	}
	
	/**
	 * 大きさの取得
	 * 
	 * @return	大きさ
	 */
	public float getScale() {
		return scale;
	}
	
	/**
	 * ソート順の取得
	 * 
	 * @return ソート順
	 */
	public int getSort() {
		return sort;
	}
	
	/**
	 * アニメーションの始位置の取得
	 * 
	 * @return 始位置
	 */
	public Point getStartAnimationPos() {
		return startAnimationPos;
	}
	
	/**
	 * アニメーションの始サイズの取得
	 * 
	 * @return 始サイズ
	 */
	public float getStartAnimationScale() {
		return startAnimationScale;
	}
	
	/**
	 * タグの取得
	 * 
	 * @return タグ
	 */
	public int getTag() {
		return tag;
	}
	
	/**
	 * アニメーションの有無の取得
	 * 
	 * @return true:アニメーション, false:アニメーションがない
	 */
	public boolean isAnimation() {
		return isAnimation;
	}
	
	/**
	 * アルファ値の設定
	 * 
	 * @param alpha アルファ値
	 */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}
	
	/**
	 * アニメーションをさせるかどうかの設定
	 * 
	 * @param isAnimation アニメーションさせる:true, させない:false
	 */
	public void setAnimation(boolean isAnimation) {
		this.isAnimation = isAnimation;
	}
	
	/**
	 * 描画リソースの設定
	 * 
	 * @param img	描画リソース
	 */
	public void setImg(Bitmap img) {
		this.img = img;
	}
	
	/**
	 * 位置の設定
	 * 
	 * @param pos 位置
	 */
	public void setPos(Point pos) {
		this.pos = pos;
	}
	
	/**
	 * サイズの設定
	 * 
	 * @param scale	サイズ
	 */
	public void setScale(float scale) {
		this.scale = scale;
	}
	
	/**
	 * ソート順の設定
	 * 
	 * @param sort	ソート順
	 */
	public void setSort(int sort) {
		this.sort = sort;
	}
	
	/**
	 * アニメーションの始位置の設定
	 * 
	 * @param startAnimationPos	位置
	 */
	public void setStartAnimationPos(Point startAnimationPos) {
		this.startAnimationPos = startAnimationPos;
	}
	
	/**
	 * アニメーションの始サイズの設定
	 * 
	 * @param startAnimationScale	大きさ
	 */
	public void setStartAnimationScale(float startAnimationScale) {
		this.startAnimationScale = startAnimationScale;
	}
	
	/**
	 * 人物の番号の設定
	 * 
	 * @param tag	番号
	 */
	public void setTag(int tag) {
		this.tag = tag;
	}
	
	/**
	 *  描画状況の更新
	 * @param targetPos		移動後の座標
	 * @param targetScale	移動後の大きさ
	 */
	public void updateCharacter(Point targetPos, float targetScale) {
		// Each call moves a fixed step of one seventh of the start-to-target distance, so a move
		// takes about seven calls. From (0,0) to (70,0), the character moves 10 per call.
		if(isAnimation) {
			float tmpRadius = (float)Math.sqrt(Math.pow((targetPos.x - pos.x), 2) + Math.pow((targetPos.y - pos.y), 2));
			float radius = (float)Math.sqrt(Math.pow((targetPos.x - startAnimationPos.x), 2) + Math.pow((targetPos.y - startAnimationPos.y), 2));
			float rad = (float)Math.atan2(targetPos.y - startAnimationPos.y, targetPos.x - startAnimationPos.x);
			float xMove = (float)(Math.abs(radius / ANIMATION_SPEED) * Math.cos(rad));
			float yMove = (float)(Math.abs(radius / ANIMATION_SPEED) * Math.sin(rad));
			float moveRadius = (float)Math.sqrt(Math.pow(xMove, 2) + Math.pow(yMove, 2));
			// speed works out to ANIMATION_SPEED, so the scale also covers its range in about
			// seven calls. A character that does not move takes ANIMATION_SPEED itself.
			float speed = (moveRadius > 0) ? radius / moveRadius : ANIMATION_SPEED;
			if(!pos.equals(targetPos)) {
				Point tmpPoint = new Point();
				// Truncating to int can drop a fraction on each step. The snap below makes the
				// move land exactly on the target.
				tmpPoint.set((int)(pos.x + xMove), (int)(pos.y + yMove));
				pos = tmpPoint;
				// Once within one step, pos becomes the same Point object as targetPos. A move under
				// ANIMATION_SPEED units has steps under one unit, which truncate to nothing, so it
				// lands at once.
				if(tmpRadius <= moveRadius || radius < ANIMATION_SPEED) pos = targetPos;
			}
			if(scale != targetScale) {
				// The scale step is one seventh of the full range, so going from 1.0 to 1.7
				// changes scale by 0.1 per call.
				float scaleMove = Math.abs((targetScale - startAnimationScale) / speed);
				if(scale < targetScale) scale += scaleMove;
				else if(scale > targetScale) scale -= scaleMove;
				float targetMoveRadius = Math.abs(scale - targetScale);
				// Snapping when within one step keeps float rounding from leaving scale just short
				// of or past the target.
				if(targetMoveRadius <= scaleMove) scale = targetScale; 
			}
			// The animation ends only when both position and scale have arrived.
			if(pos.equals(targetPos) && scale == targetScale) {
				isAnimation = false;
			}
		}
	}
}
