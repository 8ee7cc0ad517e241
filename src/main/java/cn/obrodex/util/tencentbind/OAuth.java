/*
 * Abstract credential source: QHttpClient appends getTokenParams to the parameters of any request
 * given an OAuth object.
 */
package cn.obrodex.util.tencentbind;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * The credentials that RequestAPI adds to each request it sends.
 */
public abstract class OAuth {

	public abstract List<NameValuePair> getTokenParams();
}
