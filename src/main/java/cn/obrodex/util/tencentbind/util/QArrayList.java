/*
 * An ArrayList of name-value pairs whose add skips any pair whose value QStrOperate.hasValue
 * rejects, returning false and leaving the list unchanged.
 */
package cn.obrodex.util.tencentbind.util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class QArrayList  extends ArrayList<NameValuePair>{
	private static final long serialVersionUID = 1L;

	@Override
	public boolean add(NameValuePair object)
	{
		boolean result;
		if(QStrOperate.hasValue(object.getValue())){
			result=super.add(object);
		}else{
			result=false;
		}
		return result;
	}
	
}
