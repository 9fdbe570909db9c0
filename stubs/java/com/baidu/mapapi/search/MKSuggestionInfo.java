// Stand-in for the Baidu map SDK's MKSuggestionInfo (the SDK is not served): one suggested keyword.
package com.baidu.mapapi.search;

public class MKSuggestionInfo {
	public String key;
}
