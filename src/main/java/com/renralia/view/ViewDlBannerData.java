package com.renralia.view;

/**
 *
 * バナー情報両方のデータ
 *
 */
public class ViewDlBannerData {

	/**
	 * バナータイプ
	 */
	private int BannerType;
	
	/**
	 * バナー画像名
	 */
	private String imgName;
	
	/**
	 * URL
	 */
	private String url;
	
	/**
	 * シナリオID
	 */
	private String scenarioId;
	
	/**
	 * キャラID
	 */
	private String charaId;
	
	/** @constructor */
	public ViewDlBannerData(int type, String img, String url, String scen, String chara) {
		// Values are stored as given, with no checks, and any of the strings may be null.
		this.BannerType = type;
		this.imgName = img;
		this.url = url;
		this.scenarioId = scen;
		this.charaId = chara;
	}
	
	/**
	 * バナータイプの取得
	 * 
	 * @return type
	 */
	public int getBannerType() {
		// The type is kept as a raw int, and this class gives no meaning to its values.
		return this.BannerType;
	}
	
	/**
	 * キャラIDの取得
	 * 
	 * @return charaId
	 */
	public String getCharaId(){
		return this.charaId;
	}
	
	/**
	 * イメージ名の取得
	 * 
	 * @return imgName
	 */
	public String getImgName() {
		return this.imgName;
	}
	
	/**
	 * シナリオIDの取得
	 * 
	 * @return scenarioId
	 */
	public String getScenarioId(){
		return this.scenarioId;
	}
	
	/**
	 * URLの取得
	 * 
	 * @return url
	 */
	public String getUrl() {
		return this.url;
	}
	
	/**
	 * バナータイプの設定
	 * 
	 * @param type
	 */
	public void setBannerType(int type) {
		this.BannerType = type;
	}

	/**
	 * キャラIDの設定
	 * 
	 * @param charaId
	 */
	public void setCharaId(String charaId) {
		this.charaId = charaId;
	}
	
	/**
	 * イメージ名の設定
	 * 
	 * @param img
	 */
	public void setImgName(String img) {
		this.imgName = img;
	}
	
	/**
	 * シナリオIDの設定
	 * 
	 * @param scenarioId
	 */
	public void setScenarioId(String scenarioId) {
		this.scenarioId = scenarioId;
	}
	/**
	 * URLの設定
	 * 
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	
}
