package cn.obrodex.util.tencentbind.util;

import cn.obrodex.util.tencentbind.OAuth;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Transport for the Tencent requests. Each call takes its parameters as name/value pairs plus the
 * OAuth object, returns a String, and may throw any Exception. shutdownConnection closes the
 * connection.
 */
public interface RequestAPI {
	/**
	 * 请求普通的数据
	 * @param url
	 * @param str  body中参数
	 * @param oauth Oauth对象
	 */
	public abstract String getResource(String url,List<NameValuePair> str,OAuth oauth)
	throws Exception;
	/**
	 * 发送内容
	 * @param url 
	 * @param list  body中参数
	 * @param oauth Oauth对象
	 */
	public abstract String postContent(String url,List<NameValuePair> list,OAuth oauth)
		throws Exception;
	/**
	 * 发送文件内容，包括普通内容和文件内容
	 * @param url 地址
	 * @param contentList  普通内容数据
	 * @param fileList 文件内容数据
	 * @param oauth
	 */
	public abstract String postFile(String url,List<NameValuePair> contentList,List<NameValuePair> fileList,OAuth oauth)
		throws Exception;
	/**
	 * 关闭连接
	 */
	public abstract void shutdownConnection();
}
