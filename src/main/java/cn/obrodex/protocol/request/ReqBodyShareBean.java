/*
 * Mutable description of one share: the text, an optional picture path, a flag saying whether to
 * attach it, and the target Weibo as a string. The share tests set sharePic to 1 exactly when
 * picUrl is non-null.
 */
package cn.obrodex.protocol.request;

/**
 * What to share, and to which Weibo.
 */
public class ReqBodyShareBean {

	private String content;
	/** 图片文件的路径 */
	private String picUrl;
	/** 1：带图片分享 */
	private int sharePic;
	/** "sina" 或 "tencent" */
	private String weiboType;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getSharePic() {
		return sharePic;
	}

	public void setSharePic(int sharePic) {
		this.sharePic = sharePic;
	}

	public String getWeiboType() {
		return weiboType;
	}

	public void setWeiboType(String weiboType) {
		this.weiboType = weiboType;
	}
}
